package com.elravo.ifa.app.standard.ui.product;

/**
 * JSON-RPC 返回的错误：code、message、data
 */
class RpcError {
    private final String code;
    private final String message;
    private final String data;

    RpcError(String code, String message, String data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }
}
