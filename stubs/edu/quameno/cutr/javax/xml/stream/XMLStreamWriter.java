// Stand-in for XMLStreamWriter of the StAX API copy in edu.quameno.cutr.javax.xml.stream (the rest
// of that package is not in the tree): what XMLOutputFactory makes; nothing in the tree writes one.
package edu.quameno.cutr.javax.xml.stream;

public interface XMLStreamWriter {
}
