/*
 * Supplies the course and handout Fragment instances to whoever asks for them.
 */
package cn.miteren.videoplayer.inter;

import androidx.fragment.app.Fragment;

public interface OnGetFragmentListener {

    Fragment getCourseFragment();

    Fragment getHandoutFragment();

}
