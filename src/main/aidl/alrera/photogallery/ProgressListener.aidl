package alrera.photogallery;

import alrera.photogallery.utills.DataPackage;

// Progress of the copy and move jobs of CopyService, delivered to CopyDialog.
interface ProgressListener {
    void onUpdate(in DataPackage dataPackage);
    void refresh();
}
