package alrera.photogallery.utills;

parcelable DataPackage;
