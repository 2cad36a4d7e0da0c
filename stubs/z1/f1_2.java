// Stand-in for the bundled media library: a session command (a is the code, 0 for custom; b the action).
package z1;

import android.os.Bundle;

public final class f1_2 {
    public final int a;
    public final String b;
    public final Bundle extras;

    public f1_2(String action, Bundle extras) {
        this.a = 0;
        this.b = action;
        this.extras = extras;
    }

    public f1_2(int code) {
        this.a = code;
        this.b = "";
        this.extras = Bundle.EMPTY;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof f1_2 && ((f1_2) obj).a == a && ((f1_2) obj).b.equals(b);
    }

    @Override
    public int hashCode() {
        return a * 31 + b.hashCode();
    }
}
