package edu.quameno.cutr.javax.xml.stream;

import java.io.InputStream;
import java.io.Reader;

import javax.xml.transform.Source;

/**
 * This is the base class for creating XML input stream reader factories.
 */
public abstract class XMLInputFactory {

    /**
     * Protected so instances come only from subclasses; callers obtain one through newInstance
     * rather than constructing this class directly.
     */
    protected XMLInputFactory() {
    }

    /**
     * Create a newInstance of the factory.  This static method creates a new
     * factory instance.
     * The implementation class is located through FactoryFinder using the
     * edu.quameno.cutr.javax.xml.stream.XMLInputFactory property name, falling back
     * to com.bea.xml.stream.MXParserFactory.
     *
     * Once an application has obtained a reference to a XMLInputFactory
     * it can use the factory to configure and obtain stream instances.
     *
     * Note that this is a static method and must be invoked on the class directly, for example
     * &lt;code&gt;
     * XMLInputFactory xmlif = null;
     * try{
     *     xmlif = XMLInputFactory.newInstance();
     * } catch(FactoryConfigurationError e) {}
     * &lt;/code&gt;
     *
     * @return the factory implementation
     */
    public static XMLInputFactory newInstance()
            throws FactoryConfigurationError {
        // The lookup key is this class's own fully qualified name, and the fallback names a
        // concrete implementation class. The cast means a located class that does not extend
        // XMLInputFactory fails here with a ClassCastException rather than a
        // FactoryConfigurationError.
        return (XMLInputFactory)
        FactoryFinder.find(
                /* The property name used for the lookup */
                "edu.quameno.cutr.javax.xml.stream.XMLInputFactory",
                /* The fallback implementation class name */
                "com.bea.xml.stream.MXParserFactory");
    }

    /**
     * Create a new XMLStreamReader from a java.io.InputStream
     * @param stream the InputStream to read from
     */
    public abstract XMLStreamReader createXMLStreamReader(InputStream stream) throws XMLStreamException;

    /**
     * Create a new XMLStreamReader from a java.io.Reader
     * @param reader the XML data to read from
     */
    public abstract XMLStreamReader createXMLStreamReader(Reader reader) throws XMLStreamException;

    /**
     * Create a new XMLStreamReader from a javax.xml.transform.Source
     * @param source the source to read from
     */
    public abstract XMLStreamReader createXMLStreamReader(Source source) throws XMLStreamException;

    /**
     * Allows the user to set specific features/properties on the underlying implementation.
     * @param name The name of the property to be set
     * @param value The value of the property to be set
     * @throws IllegalArgumentException throws IllegalArgumentException
     * if property is not recognized.
     */
    public abstract void setProperty(String name,
                                     Object value)
            throws IllegalArgumentException;
}
