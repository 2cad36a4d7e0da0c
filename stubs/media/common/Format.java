// Stand-in for the bundled media library: immutable media format, copied from its builder.
package media.common;

import java.util.Collections;
import java.util.List;

public final class Format {
    public final String d;
    public final int h;
    public final int i;
    public final String l;
    public final String m;
    public final int n;
    public final List p;
    public final int E;
    public final int F;
    public final int G;
    public final int J;

    public Format(FormatBuilder builder) {
        this.d = builder.d;
        this.h = builder.h;
        this.i = builder.i;
        this.l = builder.l;
        this.m = builder.m;
        this.n = builder.n;
        this.p = builder.p == null ? Collections.emptyList() : builder.p;
        this.E = builder.E;
        this.F = builder.F;
        this.G = builder.G;
        this.J = builder.J;
    }

    @Override
    public String toString() {
        return "Format(" + l + ", " + m + ", " + F + " Hz, " + E + " ch, encoding " + G + ")";
    }
}
