/*
 * Lists four update modes as lowercase enum constants with no behavior.
 */
package com.app.funsnap.type;

/**
 * 自动更新的类型
 */
public enum UpdateType {

    checkupdate, autoupdate, autowifiupdate, autowifidown

}
