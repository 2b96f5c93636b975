/*
 * Client-side Axis service locator for the Sluice SOAP endpoint. The no-argument constructor
 * probes candidate endpoint URLs, keeping the first one that answers along with its host string.
 * The port getters then build a SluiceBindingStub against that stored address, which the endpoint
 * setters can replace beforehand. The service and port QNames use the chosen host in their
 * namespace.
 */
package com.talvilia.SOAP.Sluice;

import com.talvilia.xml.entity.Configuration;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.URL;
import java.rmi.Remote;
import java.util.HashSet;
import java.util.Iterator;

import javafx.util.Pair;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.axis.EngineConfiguration;
import org.apache.axis.client.Service;
import org.apache.axis.client.Stub;

public class SluiceLocator extends Service implements Sluice {

    public static Configuration configuration;

    /**
     * Host (and port, if given) of the endpoint that answered; it is assigned only by the
     * no-argument constructor and stays null after the other constructors.
     */
    private String ipAddress;

    public SluiceLocator() throws MalformedURLException {
        // The system property replaces both default hosts, so when it is set both candidates are
        // the same URL.
        String localAddress = "http://" + System.getProperty("talvilia.server", "192.168.1.15") + "/soapwebservice.php";
        String remoteAddress = "http://" + System.getProperty("talvilia.server", "203.0.113.10:61523") + "/soapwebservice.php";
        // Array order sets probe priority: the remote candidate is tried before the local one.
        Pair<URL, String> urls[] = new Pair[]{new Pair<>(new URL(remoteAddress), System.getProperty("talvilia.server", "203.0.113.10:61523")),
                new Pair<>(new URL(localAddress), System.getProperty("talvilia.server", "192.168.1.15"))};
        // use the first address that answers
        for (Pair<URL, String> pair : urls) {
            try {
                HttpURLConnection http = (HttpURLConnection) pair.getKey().openConnection();
                // Reading the response code forces a real request; any HTTP status, even an error
                // status, counts as the host answering.
                http.getResponseCode();
                http.disconnect();
                // The address is recorded only after a successful probe, and the break keeps the
                // first responder.
                SluicePort_address = pair.getKey().toString();
                ipAddress = pair.getValue();
                break;
            } catch (ConnectException e) {
                System.out.println("CONNECT EXCEPTION");
            } catch (NoRouteToHostException e) {
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // When no candidate answered, ipAddress is still null, so construction fails instead of
        // yielding a locator with no address.
        if (ipAddress == null) throw new MalformedURLException();
    }

    public SluiceLocator(EngineConfiguration config) {
        super(config);
    }

    public SluiceLocator(String wsdlLoc, QName sName) throws ServiceException {
        super(wsdlLoc, sName);
    }

    private String SluicePort_address;

    @Override
    public String getSluicePortAddress() {
        return SluicePort_address;
    }

    private String SluicePortWSDDServiceName = "SluicePort";

    public String getSluicePortWSDDServiceName() {
        return SluicePortWSDDServiceName;
    }

    public void setSluicePortWSDDServiceName(String name) {
        SluicePortWSDDServiceName = name;
    }

    @Override
    public SluicePortType getSluicePort() throws ServiceException {
        URL endpoint;
        try {
            // The stored address is reparsed on each call, so any earlier
            // setSluicePortEndpointAddress value takes effect here.
            endpoint = new URL(SluicePort_address);
        } catch (MalformedURLException e) {
            System.out.println("MALFORMED EXCEPTION");
            throw new ServiceException(e);
        }
        return getSluicePort(endpoint);
    }

    @Override
    public SluicePortType getSluicePort(URL portAddress) throws ServiceException {
        try {
            SluiceBindingStub _stub = new SluiceBindingStub(portAddress, this);
            _stub.setPortName(getSluicePortWSDDServiceName());
            return _stub;
        } catch (AxisFault e) {
            // Stub creation failures return null rather than throwing, so callers of either
            // getSluicePort overload must check the result.
            return null;
        }
    }

    public void setSluicePortEndpointAddress(String address) {
        SluicePort_address = address;
    }

    public Remote getPort(Class serviceEndpointInterface) throws ServiceException {
        try {
            if (SluicePortType.class.isAssignableFrom(serviceEndpointInterface)) {
                SluiceBindingStub _stub = new SluiceBindingStub(new URL(SluicePort_address), this);
                _stub.setPortName(getSluicePortWSDDServiceName());
                return _stub;
            }
        } catch (Throwable t) {
            throw new ServiceException(t);
        }
        throw new ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    public Remote getPort(QName portName, Class serviceEndpointInterface) throws ServiceException {
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        String inputPortName = portName.getLocalPart();
        // Only the local part is compared; any other port name gets a stub picked by interface and
        // then renamed to the requested QName.
        if ("SluicePort".equals(inputPortName)) {
            return getSluicePort();
        } else {
            Remote _stub = getPort(serviceEndpointInterface);
            ((Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public QName getServiceName() {
        return new QName("http://" + ipAddress + "/Sluice", "Sluice");
    }

    private HashSet ports = null;

    public Iterator getPorts() {
        // The set is built on the first call and reused afterwards.
        if (ports == null) {
            ports = new HashSet();
            ports.add(new QName("http://" + ipAddress + "/Sluice", "SluicePort"));
        }
        return ports.iterator();
    }

    public void setEndpointAddress(String portName, String address) throws ServiceException {
        // The match is exact and case-sensitive, so any other name is rejected.
        if ("SluicePort".equals(portName)) {
            setSluicePortEndpointAddress(address);
        } else { // Unknown Port Name
            throw new ServiceException(" Cannot set Endpoint Address for Unknown Port" + portName);
        }
    }

    public void setEndpointAddress(QName portName, String address) throws ServiceException {
        setEndpointAddress(portName.getLocalPart(), address);
    }
}
