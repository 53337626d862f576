package com.dranebex.ui.utils.extensions

import androidx.lifecycle.MutableLiveData
import com.dranebex.core.models.KusResult
import com.dranebex.core.models.chat.KusConversation

/**
 * The conversation list as it stands: the list held, or an empty one while loading or after an
 * error.
 */
private fun MutableLiveData<KusResult<List<KusConversation>>>.currentList(): MutableList<KusConversation> =
    value?.dataOrNull?.toMutableList() ?: mutableListOf()

/**
 * Replaces the conversation with the same id in place, or adds it at the start.
 */
internal fun MutableLiveData<KusResult<List<KusConversation>>>.addOrReplace(conversation: KusConversation) {
    // Edits a copy of the current list. postValue can be called off the main thread, and the value
    // changes later, not on return.
    val list = currentList()
    val index = list.indexOfFirst { it.id == conversation.id }
    if (index >= 0) list[index] = conversation else list.add(0, conversation)
    postValue(KusResult.Success(list))
}

/**
 * Unlike addOrReplace, an existing conversation with this id is moved to the start.
 */
internal fun MutableLiveData<KusResult<List<KusConversation>>>.addToStart(conversation: KusConversation) {
    val list = currentList()
    list.removeAll { it.id == conversation.id }
    list.add(0, conversation)
    postValue(KusResult.Success(list))
}

/**
 * With no id match the list is unchanged, but a Success is still posted, even after an error.
 */
internal fun MutableLiveData<KusResult<List<KusConversation>>>.remove(conversation: KusConversation) {
    val list = currentList()
    list.removeAll { it.id == conversation.id }
    postValue(KusResult.Success(list))
}
