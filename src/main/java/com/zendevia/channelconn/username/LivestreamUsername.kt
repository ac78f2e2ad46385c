package com.zendevia.channelconn.username

/** The viewer's chat name as the server last announced it (event `username`); null before any. */
data class LivestreamUsername(val username: String?)
