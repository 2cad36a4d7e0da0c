/*
 * Immutable value that pairs a library name with a version string. The constructor throws
 * NullPointerException for a null version but stores any library name as given. Equality and
 * hashing both use the two fields, and toString writes them inside braces.
 */
package app.dispatch;

import app.ui.UrlBuilder;

public final class LibraryVersion {
    public final String libraryName;

    public final String version;

    public LibraryVersion(String libraryName, String version) {
        this.libraryName = libraryName;
        if (version == null) {
            throw new NullPointerException("Null version");
        } else {
            this.version = version;
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof LibraryVersion) {
            LibraryVersion libraryVersion = (LibraryVersion) obj;
            if (this.libraryName.equals(libraryVersion.libraryName) && this.version.equals(libraryVersion.version)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Computes (h(name) ^ 1000003) * 1000003 ^ h(version), which uses the same two fields as
        // equals, so equal pairs always hash the same.
        return (this.libraryName.hashCode() ^ 1000003) * 1000003 ^ this.version.hashCode();
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("LibraryVersion{libraryName=");
        sb.append(this.libraryName);
        sb.append(", version=");
        return UrlBuilder.join(sb, this.version, "}");
    }
}
