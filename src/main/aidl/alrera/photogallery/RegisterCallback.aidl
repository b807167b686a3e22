package alrera.photogallery;

import alrera.photogallery.utills.DataPackage;
import alrera.photogallery.ProgressListener;

// Binder of CopyService: the jobs it is running and a way to follow them.
interface RegisterCallback {
    List<DataPackage> getCurrent();
    void registerCallBack(ProgressListener listener);
}
