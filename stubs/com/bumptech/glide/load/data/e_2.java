// Stand-in for Glide's DataFetcher (com.bumptech.glide.load.data; Glide is not on the build's class path).
package com.bumptech.glide.load.data;

/** Fetches the data of one model for a loader. */
public interface e_2 {
}
