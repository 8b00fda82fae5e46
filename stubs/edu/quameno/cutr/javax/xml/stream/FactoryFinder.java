// Stand-in for the FactoryFinder of the StAX API copy in edu.quameno.cutr.javax.xml.stream (the
// rest of that package is not in the tree): finds the factory class that XMLInputFactory and
// XMLOutputFactory.newInstance name.
package edu.quameno.cutr.javax.xml.stream;

class FactoryFinder {

    /**
     * Makes an instance of the class named by the system property factoryId, or of fallbackClassName
     * when that property is not set.
     */
    static Object find(String factoryId, String fallbackClassName) throws FactoryConfigurationError {
        String className = System.getProperty(factoryId, fallbackClassName);
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new FactoryConfigurationError("Provider " + className + " could not be instantiated: " + e, e);
        }
    }
}
