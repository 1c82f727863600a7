/*
 * Names two request methods, get and post, as enum constants.
 */
package com.app.funsnap.type;

/**
 * 请求到底是get还是post等
 */
public enum RequestType {
    get, post
}
