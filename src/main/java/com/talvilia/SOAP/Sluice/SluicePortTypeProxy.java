/*
 * Wraps the Sluice port from SluiceLocator, tracks its endpoint address and forwards sendPost to
 * it. Setup is retried lazily: a ServiceException is swallowed and leaves the port null until
 * getSluicePortType or sendPost runs init again.
 */
package com.talvilia.SOAP.Sluice;

import java.net.MalformedURLException;
import java.rmi.RemoteException;

public class SluicePortTypeProxy implements SluicePortType {
    private String _endpoint = null;
    private SluicePortType sluicePortType = null;

    public SluicePortTypeProxy() {
        _initSluicePortTypeProxy();
    }

    public SluicePortTypeProxy(String endpoint) {
        _endpoint = endpoint;
        _initSluicePortTypeProxy();
    }

    /**
     * With an endpoint given, it overrides the stub's address property; otherwise the stub's own
     * address is read back into _endpoint, so getEndpoint reports the address in use.
     */
    private void _initSluicePortTypeProxy() {
        try {
            sluicePortType = (new SluiceLocator()).getSluicePort();
            if (sluicePortType != null) {
                if (_endpoint != null)
                    ((javax.xml.rpc.Stub) sluicePortType)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
                else
                    _endpoint = (String) ((javax.xml.rpc.Stub) sluicePortType)._getProperty("javax.xml.rpc.service.endpoint.address");
            }

        } catch (javax.xml.rpc.ServiceException serviceException) {
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    public String getEndpoint() {
        return _endpoint;
    }

    /**
     * Also updates a live stub; if no port exists yet, only the field changes, and the next init
     * applies it.
     */
    public void setEndpoint(String endpoint) {
        _endpoint = endpoint;
        if (sluicePortType != null)
            ((javax.xml.rpc.Stub) sluicePortType)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);

    }

    public SluicePortType getSluicePortType() {
        if (sluicePortType == null)
            _initSluicePortTypeProxy();
        return sluicePortType;
    }

    @Override
    public String sendPost(String type, String database, String json) throws RemoteException {
        if (sluicePortType == null)
            _initSluicePortTypeProxy();
        return sluicePortType.sendPost(type, database, json);
    }
}
