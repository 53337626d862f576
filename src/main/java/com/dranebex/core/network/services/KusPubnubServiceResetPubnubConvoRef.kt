/*
 * Bound mutable property reference to the _pubnubConvo field of one KusPubnubService, letting the
 * PubNub client be read or replaced through a KMutableProperty0 handle; the string passed up is
 * the JVM signature of its getter.
 */
package com.dranebex.core.network.services

import com.pubnub.api.PubNub
import kotlin.jvm.internal.MutablePropertyReference0Impl

private class KusPubnubServiceResetPubnubConvoRef(receiver: KusPubnubService) :
    MutablePropertyReference0Impl(
        receiver,
        KusPubnubService::class.java,
        "_pubnubConvo",
        "get_pubnubConvo()Lcom/pubnub/api/PubNub;",
        0
    ) {

    @Suppress(
        "INVISIBLE_MEMBER",
        "INVISIBLE_REFERENCE"
    )

    public override fun get() =
        (this.receiver as KusPubnubService)._pubnubConvo


    @Suppress(
        "INVISIBLE_MEMBER",
        "INVISIBLE_REFERENCE"
    )

    /**
     * A null or non-PubNub value fails the cast and throws.
     */
    public override fun set(value: Any?) {
        (this.receiver as KusPubnubService)._pubnubConvo = (value as PubNub)
    }
}
