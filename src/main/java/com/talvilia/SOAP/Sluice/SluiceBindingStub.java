/*
 * Apache Axis client stub for one RPC/encoded SOAP 1.1 operation, sendPost, which sends three
 * strings and returns a string. A static block describes the operation once, and every instance
 * shares that description. The constructor keeps the endpoint and service. Each sendPost call
 * builds a fresh Call through createCall, which copies the session, credential, timeout, port and
 * property settings cached in the Stub base, then invokes it. A null endpoint makes every sendPost
 * throw NoEndPointException.
 */
package com.talvilia.SOAP.Sluice;

import java.net.URL;
import java.rmi.RemoteException;
import java.util.Enumeration;

import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.apache.axis.NoEndPointException;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.client.Stub;
import org.apache.axis.constants.Style;
import org.apache.axis.constants.Use;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.description.ParameterDesc;
import org.apache.axis.soap.SOAPConstants;
import org.apache.axis.utils.JavaUtils;

public class SluiceBindingStub extends Stub implements SluicePortType {
    /**
     * Operation metadata shared by all instances; index 0, the only entry, is sendPost.
     */
    static OperationDesc[] _operations;

    static {
        _operations = new OperationDesc[1];
        _initOperationDesc1();
    }

    /**
     * Declares three unqualified xsd:string inputs in the order type, database, json, and an
     * xsd:string result element named return. The argument array built in sendPost follows the
     * same order, so reordering one side alone would swap values on the wire.
     */
    private static void _initOperationDesc1() {
        OperationDesc oper;
        ParameterDesc param;
        oper = new OperationDesc();
        oper.setName("sendPost");
        param = new ParameterDesc(new QName("", "type"), ParameterDesc.IN, new QName("http://www.w3.org/2001/XMLSchema", "string"), String.class, false, false);
        oper.addParameter(param);
        param = new ParameterDesc(new QName("", "database"), ParameterDesc.IN, new QName("http://www.w3.org/2001/XMLSchema", "string"), String.class, false, false);
        oper.addParameter(param);
        param = new ParameterDesc(new QName("", "json"), ParameterDesc.IN, new QName("http://www.w3.org/2001/XMLSchema", "string"), String.class, false, false);
        oper.addParameter(param);
        oper.setReturnType(new QName("http://www.w3.org/2001/XMLSchema", "string"));
        oper.setReturnClass(String.class);
        oper.setReturnQName(new QName("", "return"));
        oper.setStyle(Style.RPC);
        oper.setUse(Use.ENCODED);
        _operations[0] = oper;
    }

    /**
     * The service must be an org.apache.axis.client.Service, or the cast below throws
     * ClassCastException; type mapping version 1.2 is set on it.
     */
    public SluiceBindingStub(URL endpointURL, javax.xml.rpc.Service service) throws AxisFault {
        super.service = service;
        ((Service) super.service).setTypeMappingVersion("1.2");
        super.cachedEndpoint = endpointURL;
    }

    /**
     * Only settings that were set are applied: non-null cached values, and session handling only
     * when maintainSessionSet is true. Every cached property is then copied. Any Throwable,
     * unchecked ones included, is rethrown as AxisFault.
     */
    protected Call createCall() throws RemoteException {
        try {
            Call _call = super._createCall();
            if (super.maintainSessionSet) {
                _call.setMaintainSession(super.maintainSession);
            }
            if (super.cachedUsername != null) {
                _call.setUsername(super.cachedUsername);
            }
            if (super.cachedPassword != null) {
                _call.setPassword(super.cachedPassword);
            }
            if (super.cachedEndpoint != null) {
                _call.setTargetEndpointAddress(super.cachedEndpoint);
            }
            if (super.cachedTimeout != null) {
                _call.setTimeout(super.cachedTimeout);
            }
            if (super.cachedPortName != null) {
                _call.setPortName(super.cachedPortName);
            }
            Enumeration keys = super.cachedProperties.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                _call.setProperty(key, super.cachedProperties.get(key));
            }
            return _call;
        } catch (Throwable _t) {
            throw new AxisFault("Failure trying to get the Call object", _t);
        }
    }

    @Override
    public String sendPost(String type, String database, String json) throws RemoteException {
        if (super.cachedEndpoint == null) {
            throw new NoEndPointException();
        }
        Call _call = createCall();
        _call.setOperation(_operations[0]);
        _call.setUseSOAPAction(true);
        // NuSOAP style action <endpoint>/sendPost; namespace http://<server>/Sluice as in SluiceLocator
        _call.setSOAPActionURI(super.cachedEndpoint + "/sendPost");
        _call.setSOAPVersion(SOAPConstants.SOAP11_CONSTANTS);
        // The namespace comes from the service's name, so it follows whatever service was passed
        // to the constructor.
        _call.setOperationName(new QName(super.service.getServiceName().getNamespaceURI(), "sendPost"));

        setRequestHeaders(_call);
        setAttachments(_call);
        // Arguments are positional and must match the parameter order in _initOperationDesc1.
        Object _resp = _call.invoke(new Object[]{type, database, json});

        // A RemoteException handed back as the response object is thrown; any other response is
        // the result.
        if (_resp instanceof RemoteException) {
            throw (RemoteException) _resp;
        } else {
            extractAttachments(_call);
            // If the direct cast fails, Axis type conversion to String is used instead.
            try {
                return (String) _resp;
            } catch (Exception _exception) {
                return (String) JavaUtils.convert(_resp, String.class);
            }
        }
    }
}
