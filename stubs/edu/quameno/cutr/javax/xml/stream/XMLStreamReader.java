// Stand-in for XMLStreamReader of the StAX API copy in edu.quameno.cutr.javax.xml.stream (the rest
// of that package is not in the tree): what XMLInputFactory makes; nothing in the tree reads one.
package edu.quameno.cutr.javax.xml.stream;

public interface XMLStreamReader {
}
