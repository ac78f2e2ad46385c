package com.zendevia.imageloader

/** Options handed to an FwImageLoaderTransformer. */
class FwImageLoaderOption
