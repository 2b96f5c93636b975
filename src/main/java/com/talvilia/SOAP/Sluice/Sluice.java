/*
 * JAX-RPC service giving the Sluice port address and the port itself, optionally bound to a given
 * URL.
 */
package com.talvilia.SOAP.Sluice;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public interface Sluice extends Service {
    public String getSluicePortAddress();

    public SluicePortType getSluicePort() throws ServiceException;

    public SluicePortType getSluicePort(URL portAddress) throws ServiceException;
}
