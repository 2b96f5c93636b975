/*
 * Holds the one SOAP port obtained from SluiceLocator at construction; if the locator throws
 * ServiceException the stack trace is printed and getSluice returns null.
 */
package com.talvilia.SOAP;

import com.talvilia.SOAP.Sluice.SluiceLocator;
import com.talvilia.SOAP.Sluice.SluicePortType;

import java.net.MalformedURLException;

import javax.xml.rpc.ServiceException;

public class Network {
    private SluicePortType sluice;

    public Network() throws MalformedURLException {
        try {
            sluice = new SluiceLocator().getSluicePort();
        } catch (ServiceException e) {
            e.printStackTrace();
        }
    }

    public SluicePortType getSluice() {
        return sluice;
    }
}
