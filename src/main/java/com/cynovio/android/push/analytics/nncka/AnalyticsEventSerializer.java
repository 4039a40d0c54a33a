/*
 * Converts an AnalyticsEvent to and from Java object serialization bytes for the persistent queue,
 * so AnalyticsEvent has to be Serializable.
 */
package com.cynovio.android.push.analytics.nncka;

import androidx.annotation.NonNull;

import com.cynovio.android.push.analytics.AnalyticsEvent;
import com.cynovio.android.push.analytics.queue.ObjectQueue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * An event serializer for the analytics event queue.
 */
public class AnalyticsEventSerializer implements ObjectQueue.Converter<AnalyticsEvent> {

    /**
     * Converts a POJO instance to its representation in bytes.
     */
    @Override
    public byte[] serialize(@NonNull AnalyticsEvent event) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
        objectOutputStream.writeObject(event);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Converts the byte array to an instance.
     */
    @Override
    public AnalyticsEvent deserialize(@NonNull byte[] bytes) throws IOException, ClassNotFoundException {
        ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
        ObjectInputStream objectInputStream = new ObjectInputStream(bis);
        // A ClassCastException is thrown if the bytes hold an object of another type;
        // ClassNotFoundException is thrown if the stored class cannot be loaded.
        return (AnalyticsEvent)objectInputStream.readObject();
    }
}
