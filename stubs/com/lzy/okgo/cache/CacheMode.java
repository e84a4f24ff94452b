/*
 * Stand-in for OkGo's com.lzy.okgo.cache.CacheMode: this stand-in keeps no cache.
 */
package com.lzy.okgo.cache;

public enum CacheMode {
    NO_CACHE
}
