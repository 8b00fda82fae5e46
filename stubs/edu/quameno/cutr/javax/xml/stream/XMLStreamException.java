// Stand-in for XMLStreamException of the StAX API copy in edu.quameno.cutr.javax.xml.stream (the
// rest of that package is not in the tree): an error while making a stream reader or writer.
package edu.quameno.cutr.javax.xml.stream;

public class XMLStreamException extends Exception {
}
