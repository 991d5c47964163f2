package com.reader.app.remote.rpc;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;
import org.apache.xmlrpc.client.XmlRpcClientException;

import java.net.URL;

/**
 * A thin XML-RPC client. Arrays arrive as Object[], structs as HashMap; extensions are on, so long
 * values and nulls go through.
 */
public class RpcClient {
    public final XmlRpcClient client;

    public RpcClient(URL serverUrl) {
        XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
        config.setServerURL(serverUrl);
        config.setEnabledForExtensions(true);
        client = new XmlRpcClient();
        client.setConfig(config);
    }

    /**
     * Calls the method. A fault the server answers with is an RpcServerException; a failure to
     * send the call or to read its answer is an RpcClientException.
     */
    public Object call(String method, Object[] params) throws RpcClientException, RpcServerException {
        try {
            return client.execute(method, params);
        } catch (XmlRpcClientException e) {
            throw new RpcClientException(e);
        } catch (XmlRpcException e) {
            if (e.linkedException != null)
                throw new RpcClientException(e);
            throw new RpcServerException(e);
        }
    }
}
