// Stand-in for com.google.android.datatransport.cct.CctBackendFactory (datatransport is not
// served): the backend factory class the backend registry instantiates by name.
package com.google.android.datatransport.cct;

/** Factory of the Clearcut transport backend. */
public class CctBackendFactory {
    public CctBackendFactory() {
    }
}
