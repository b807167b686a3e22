/*
 * Callback for switching the shown fragment, given a position, tag and query.
 */
package alrera.photogallery;

public interface FragmentChange {

	void OnFragmentChange(int position,String tag,String  qurey);
}
