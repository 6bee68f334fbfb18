// The GridFragment that the code imports, given by the ProgressFragment library's ProgressGridFragment
// (com.github.johnkil.android-progressfragment), which has every member the code calls.
package com.devspark.progressfragment;

public class GridFragment extends ProgressGridFragment {
}
