// Stand-in for the bundled image loader's cache key made of three classes.
package common;

import java.util.Objects;

public final class ClassTripleKey {
    public final Class first;
    public final Class second;
    public final Class third;

    public ClassTripleKey(Class first, Class second, Class third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ClassTripleKey)) {
            return false;
        }
        ClassTripleKey k = (ClassTripleKey) o;
        return first.equals(k.first) && second.equals(k.second) && Objects.equals(third, k.third);
    }

    @Override
    public int hashCode() {
        return (first.hashCode() * 31 + second.hashCode()) * 31 + Objects.hashCode(third);
    }
}
