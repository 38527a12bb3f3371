/*
 * Single-method callback interface; implementers react in onFragActivityCreated.
 */
package com.velrivex.temstem;

public interface ActivityCreatedListener {

    void onFragActivityCreated();

}
