/*
 * Fragment base that creates the loading dialog with the host activity and takes its view from
 * initContentView. Once the view exists, it runs getBundle, initUiAndListener and initNetData in
 * that order. visibleToUser is an empty hook, called when the fragment becomes visible to the user
 * after its view exists.
 */
package cn.miteren.common.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.miteren.common.view.DialogLoad;

public abstract  class BaseFragment extends Fragment {
    public DialogLoad dialogLoad;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        dialogLoad=new DialogLoad(getActivity());
        return initContentView();
    }

    protected void visibleToUser() { }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) { //用户可见
            // When the hint arrives before onCreateView there is no view yet, so the hook is
            // skipped for that call.
            if (getView() != null) { //fragment被call的时候，会先调用setUserVisibleHint再执行onCreateView…
                visibleToUser();
            }
        }
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        getBundle(getArguments());
        initUiAndListener(view);
        initNetData();
        super.onViewCreated(view, savedInstanceState);
    }

    protected abstract void getBundle(Bundle arguments);
    protected abstract void initUiAndListener(View view);
    protected abstract void initNetData();
    protected abstract View initContentView();
    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
