package viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/** State of the media gallery shared with its screen: counts each change of the shown messages. */
public class GalleryViewModel extends ViewModel {
    public final MutableLiveData<Integer> changes = new MutableLiveData<>();

    /** Tells observers that messages were removed or changed. */
    public void notifyChanged() {
        Integer n = changes.getValue();
        changes.postValue(n == null ? 1 : n + 1);
    }
}
