package com.reader.app.remote.rpc;

/** An XML-RPC call that could not be sent or whose answer could not be read. */
public class RpcClientException extends Exception {
    public RpcClientException(Throwable cause) {
        super(cause);
    }
}
