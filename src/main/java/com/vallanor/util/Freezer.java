/*
 * Round-trips one object through Java serialization into a byte array and back. The cast in thaw
 * is unchecked, so a wrong type only fails where the result is used.
 */
package com.vallanor.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Turns an object into bytes and back with Java serialization; the object must be Serializable.
 */
public class Freezer<T> {

    public byte[] freeze(T object) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(object);
        // Closing flushes the stream's buffered data into bytes; if the array were read before
        // this, it could be incomplete.
        out.close();
        return bytes.toByteArray();
    }

    @SuppressWarnings("unchecked")
    public T thaw(byte[] data) throws IOException, ClassNotFoundException {
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
        try {
            return (T) in.readObject();
        } finally {
            in.close();
        }
    }
}
