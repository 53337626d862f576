/*
 * Bound mutable property reference reading and writing the _pubnubMeta PubNub client of one
 * KusPubnubService through a KMutableProperty0 handle, with the getter's JVM signature given to
 * the base class.
 */
package com.dranebex.core.network.services

import com.pubnub.api.PubNub
import kotlin.jvm.internal.MutablePropertyReference0Impl

private class KusPubnubServiceSendPresenceMetaRef(receiver: KusPubnubService) :
    MutablePropertyReference0Impl(
        receiver,
        KusPubnubService::class.java,
        "_pubnubMeta",
        "get_pubnubMeta()Lcom/pubnub/api/PubNub;",
        0
    ) {

    @Suppress(
        "INVISIBLE_MEMBER",
        "INVISIBLE_REFERENCE"
    )

    public override fun get() =
        (this.receiver as KusPubnubService)._pubnubMeta


    @Suppress(
        "INVISIBLE_MEMBER",
        "INVISIBLE_REFERENCE"
    )

    /**
     * The cast to PubNub throws on null or any other type.
     */
    public override fun set(value: Any?) {
        (this.receiver as KusPubnubService)._pubnubMeta = (value as PubNub)
    }
}
