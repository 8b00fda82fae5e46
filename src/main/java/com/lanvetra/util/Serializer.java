/*
 * Converts a Serializable object to bytes and back using standard Java object serialization. Bytes
 * from writeObject can be read back by readObject as long as the same classes are available.
 */
package com.lanvetra.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Serializer {
    public static final long version = 45L;

    /**
     * Returns only the first object in the bytes, for the caller to cast. Throws
     * ClassNotFoundException when the class is absent and IOException on malformed input.
     */
    public static Object readObject(byte[] object) throws IOException, ClassNotFoundException {
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(object);
        ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
        return objectInputStream.readObject();
    }

    public static byte[] writeObject(Serializable data) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);

        // Flushing and closing push the serialization stream's buffered data into the byte array
        // before toByteArray copies it out.
        objectOutputStream.writeObject(data);
        objectOutputStream.flush();
        objectOutputStream.close();

        byte[] result = byteArrayOutputStream.toByteArray();

        byteArrayOutputStream.close();

        return result;
    }
}
