/*
 * Carries one progress report of a CopyService job across processes as a Parcelable. The
 * constructor sets all eight fields and the getters only read them, so each package is an
 * unchanging snapshot. The Parcel constructor must read the fields in the exact order
 * writeToParcel writes them.
 */
package alrera.photogallery.utills;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One progress report of a CopyService job: percent is the job's, filePercent the current file's;
 * total and done are bytes.
 */
public class DataPackage implements Parcelable {
    /**
     * The CopyService startId that this report belongs to, and the key for cancelling that job.
     */
    private int id;
    /**
     * The name of the file just handled. It is empty in the final completed package.
     */
    private String name;
    private int percent;
    /**
     * CopyService reports once a whole file is done, so it always passes 100 here.
     */
    private int filePercent;
    private long total;
    private long done;
    private boolean move;
    /**
     * True only in a job's last package, which also removes the job from CopyService's current
     * list.
     */
    private boolean completed;

    public DataPackage(int id, String name, int percent, int filePercent, long total, long done, boolean move, boolean completed) {
        this.id = id;
        this.name = name;
        this.percent = percent;
        this.filePercent = filePercent;
        this.total = total;
        this.done = done;
        this.move = move;
        this.completed = completed;
    }

    /**
     * Fields are read back in exactly the order writeToParcel writes them.
     */
    protected DataPackage(Parcel in) {
        id = in.readInt();
        name = in.readString();
        percent = in.readInt();
        filePercent = in.readInt();
        total = in.readLong();
        done = in.readLong();
        move = in.readByte() != 0;
        completed = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(percent);
        dest.writeInt(filePercent);
        dest.writeLong(total);
        dest.writeLong(done);
        // Booleans go as single bytes, read back with readByte() != 0.
        dest.writeByte((byte) (move ? 1 : 0));
        dest.writeByte((byte) (completed ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android needs this public static CREATOR field to rebuild packages from a Parcel.
     */
    public static final Creator<DataPackage> CREATOR = new Creator<DataPackage>() {
        @Override
        public DataPackage createFromParcel(Parcel in) {
            return new DataPackage(in);
        }

        @Override
        public DataPackage[] newArray(int size) {
            return new DataPackage[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getPercent() {
        return percent;
    }

    public long getTotal() {
        return total;
    }

    public long getDone() {
        return done;
    }

    public boolean isMove() {
        return move;
    }

    public boolean isCompleted() {
        return completed;
    }
}
