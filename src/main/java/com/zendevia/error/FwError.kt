package com.zendevia.error

/** An error the SDK reports to the host. */
interface FwError
