// Stand-in for the bundled media library: the buttons a controller shows, in order.
package app.collect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ButtonList {
    public static final ButtonList EMPTY = new ButtonList(Collections.emptyList());

    public final List<app.session.CommandButton> buttons;

    public ButtonList(List<app.session.CommandButton> buttons) {
        this.buttons = Collections.unmodifiableList(new ArrayList<>(buttons));
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ButtonList && ((ButtonList) obj).buttons.equals(buttons);
    }

    @Override
    public int hashCode() {
        return buttons.hashCode();
    }
}
