/*
 * Stand-in for the phone's SMS (a device, not rebuilt): the host opens this class for the sms
 * scheme, ahead of microemu-jsr-120's own handler, which opens no connection. send() prints the
 * address and the text on standard output, where the user reads them.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection
{
    private String address;

    public javax.microedition.io.Connection open(String name) throws IOException
    {
        Connection connection = new Connection();
        connection.address = name;
        return connection;
    }

    public Message newMessage(String type)
    {
        return newMessage(type, address);
    }

    public Message newMessage(String type, String address)
    {
        if (!TEXT_MESSAGE.equals(type))
            throw new IllegalArgumentException("only text messages: " + type);
        Text message = new Text();
        message.setAddress(address);
        return message;
    }

    public void send(Message message) throws IOException
    {
        // Nothing is transmitted and the message goes unchecked; a real JSR-120 send throws
        // IllegalArgumentException on an incomplete message.
        System.out.println("[SMS] to " + message.getAddress() + ": " + ((TextMessage) message).getPayloadText());
    }

    public void close()
    {
    }

    // Not called by the MIDlet: the interface asks for them.
    public int numberOfSegments(Message message)
    {
        return 1;
    }

    public Message receive() throws IOException
    {
        throw new IOException("receiving is not supported");
    }

    public void setMessageListener(MessageListener listener) throws IOException
    {
        throw new IOException("receiving is not supported");
    }

    private static class Text implements TextMessage
    {
        private String address;
        private String text;

        public String getAddress()
        {
            return address;
        }

        public void setAddress(String address)
        {
            this.address = address;
        }

        public Date getTimestamp()
        {
            return null;
        }

        public String getPayloadText()
        {
            return text;
        }

        public void setPayloadText(String text)
        {
            this.text = text;
        }
    }
}
