/*
 * Remote SOAP port with one call taking type, database and JSON strings.
 */
package com.talvilia.SOAP.Sluice;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface SluicePortType extends Remote {
    public String sendPost(String type, String database, String json) throws RemoteException;
}
