/*
 * Holds one album's folder name, folder path and list of inner file paths, and implements
 * Parcelable so an album can be put into a Bundle or Intent and rebuilt on the other side.
 */
package alrera.photogallery;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AlbumListModel implements Parcelable {

    public String foldername;
    public String folderpath;
    public ArrayList<String> innerfilePath;

    /**
     * Reads the fields in exactly the order writeToParcel writes them (name, path, then list);
     * changing either order alone would misassign the strings.
     */
    protected AlbumListModel(Parcel in) {
        foldername = in.readString();
        folderpath = in.readString();
        innerfilePath = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(foldername);
        dest.writeString(folderpath);
        dest.writeStringList(innerfilePath);
    }

    @Override
    public int describeContents() {
        // Zero means the parcelled contents hold no special objects such as file descriptors.
        return 0;
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild instances, and it delegates to
     * the Parcel constructor.
     */
    public static final Creator<AlbumListModel> CREATOR = new Creator<AlbumListModel>() {
        @Override
        public AlbumListModel createFromParcel(Parcel in) {
            return new AlbumListModel(in);
        }

        @Override
        public AlbumListModel[] newArray(int size) {
            return new AlbumListModel[size];
        }
    };

    public String getFoldername() {
        return foldername;
    }

    public void setFoldername(String foldername) {
        this.foldername = foldername;
    }

    public String getFolderpath() {
        return folderpath;
    }

    public void setFolderpath(String folderpath){
        this.folderpath = folderpath;
    }

    public ArrayList<String> getInnerfilePath(){
        return innerfilePath;
    }

    public void setInnerfilePath(ArrayList<String> innerfilePath){
        this.innerfilePath = innerfilePath;
    }
}
