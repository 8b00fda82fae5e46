package edu.quameno.cutr.javax.xml.stream;

import java.io.OutputStream;
import java.io.Writer;

/**
 * Interface used to allocate XML stream writer instances.
 */
public abstract class XMLOutputFactory {
    /**
     * Protected so only subclasses can be created; application code is expected to go through
     * newInstance.
     */
    protected XMLOutputFactory() {
    }

    /**
     * Create a new instance of the factory.  This static method creates a new
     * factory instance.
     * The implementation class is located through FactoryFinder using the
     * edu.quameno.cutr.javax.xml.stream.XMLOutputFactory property name, falling back
     * to com.bea.xml.stream.XMLOutputFactoryBase.
     * Once an application has obtained a reference to a XMLOutputFactory
     * it can use the factory to configure and obtain stream instances.
     *
     * @throws FactoryConfigurationError if an instance of this factory cannot be loaded
     */
    public static XMLOutputFactory newInstance()
            throws FactoryConfigurationError {
        // Same lookup pattern as XMLInputFactory, keyed on this class's own fully qualified name.
        // A located class that is not an XMLOutputFactory fails at this cast with a
        // ClassCastException.
        return (XMLOutputFactory)
        FactoryFinder.find(
                /* The property name used for the lookup */
                "edu.quameno.cutr.javax.xml.stream.XMLOutputFactory",
                /* The fallback implementation class name */
                "com.bea.xml.stream.XMLOutputFactoryBase");
    }

    /**
     * Create a new XMLStreamWriter that writes to a stream
     * @param stream the stream to write to
     * @param encoding the encoding to use
     */
    public abstract XMLStreamWriter createXMLStreamWriter(OutputStream stream, String encoding)
            throws XMLStreamException;

    /**
     * Create a new XMLStreamWriter that writes to a writer
     * @param writer the writer to write to
     */
    public abstract XMLStreamWriter createXMLStreamWriter(Writer writer) throws XMLStreamException;

    /**
     * Allows the user to set specific features/properties on
     * the underlying implementation.
     * @param name The name of the property
     * @param value The value of the property
     * @throws java.lang.IllegalArgumentException
     * if the property is not supported
     */
    public abstract void setProperty(String name, Object value)
            throws IllegalArgumentException;
}
