package com.reader.app.remote.rpc;

/** A fault that the XML-RPC server answered with. */
public class RpcServerException extends Exception {
    public RpcServerException(Throwable cause) {
        super(cause);
    }
}
