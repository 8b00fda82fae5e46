// Stand-in for FactoryConfigurationError of the StAX API copy in edu.quameno.cutr.javax.xml.stream
// (the rest of that package is not in the tree): no factory could be made.
package edu.quameno.cutr.javax.xml.stream;

public class FactoryConfigurationError extends Error {

    public FactoryConfigurationError(String msg, Exception cause) {
        super(msg, cause);
    }
}
