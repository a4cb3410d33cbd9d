// Stand-in for com.google.firebase.storage.StorageMetadata (a Google service): facts about a stored
// object; its MD5 is the Base64 of the raw digest, without line breaks.
package com.google.firebase.storage;

public class StorageMetadata {

    private final String md5Hash;

    StorageMetadata(String md5Hash) {
        this.md5Hash = md5Hash;
    }

    public String getMd5Hash() {
        return md5Hash;
    }
}
