/*
 * Stand-in for native libraries that the metadata clients load before their own one
 * (libodps_common, libodps_meta_shared); nothing of them is called from Java.
 */
