/*
 * Activity base that fixes the order of start-up steps and wraps the runtime permission flow.
 * onCreate sets the layout from initContentView, creates the loading dialog, then calls
 * initBundle, initUiAndListener and initNetData in that order, so the listener step can find views
 * and the data step can use them. requestPermission either reports success at once or asks the
 * system for the missing permissions. The system result comes back in onRequestPermissionsResult,
 * which compares it with the stored request code and calls permissionSuccess or permissionFail,
 * both logging stubs that subclasses can override.
 */
package cn.miteren.common.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.miteren.common.utils.LogUtils;
import cn.miteren.common.view.DialogLoad;

import java.util.ArrayList;
import java.util.List;

public abstract class  BaseActivity extends AppCompatActivity {
    protected Context mContext;
    public DialogLoad dialogLoad;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before the subclass hooks run, so initUiAndListener can look up views;
        // mContext and dialogLoad are not yet set while setThisContentView runs.
        setThisContentView();
        mContext=this;
        dialogLoad=new DialogLoad(BaseActivity.this);
        initBundle();
        initUiAndListener();
        initNetData();
    }
    /**
     * 传递的参数
     */
    protected abstract void initBundle();
    /**
     * 视图渲染
     * @return 布局ID
     */
    public abstract int initContentView();
    protected void setThisContentView(){
        setContentView(initContentView());
    }
    /**
     * 控件设置监听事件
     */
    public abstract void initUiAndListener();
    /**
     * 获取网络数据
     */
    protected abstract void initNetData();
    /**
     * 检测是否拥有指定的所有权限
     */
    public boolean checkPermissions(String[] permissions) {
        // Returns false on the first permission that is not granted; an empty array returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this,
                    permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
    /**
     * 申请权限
     */
    private int REQUEST_CODE_PERMISSION;
    public void requestPermission(String[] permissions, int requestCode) {
        // Only the latest request code is kept, so onRequestPermissionsResult ignores results for
        // an earlier pending request that used another code.
        REQUEST_CODE_PERMISSION = requestCode;
        if (checkPermissions(permissions)) {
            permissionSuccess(REQUEST_CODE_PERMISSION);
        } else {
            List<String> needRequestPermissionList = getDeniedPermissions(permissions);
            ActivityCompat.requestPermissions(this,
                    needRequestPermissionList.toArray(new String[needRequestPermissionList.size()]),
                    REQUEST_CODE_PERMISSION);
        }
    }

    /**
     * 获取权限成功
     *
     * @param requestCode
     */
    public void permissionSuccess(int requestCode) {
        LogUtils.i("获取权限成功=" + requestCode);
    }

    /**
     * 权限获取失败
     *
     * @param requestCode
     */
    public void permissionFail(int requestCode) {
        LogUtils.i("" + requestCode);
    }
    /**
     * 获取权限集中需要申请权限的列表
     */
    private List<String> getDeniedPermissions(String[] permissions) {
        List<String> needRequestPermissionList = new ArrayList<>();
        for (String permission : permissions) {
            // A permission is requested again if it is not granted, or if the system says a
            // rationale should be shown for it.
            if (ContextCompat.checkSelfPermission(this,
                    permission) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this,
                            permission)) {
                needRequestPermissionList.add(permission);
            }
        }
        return needRequestPermissionList;
    }
    /**
     * 系统请求权限回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results with any other request code are only passed to super.
        if (requestCode==REQUEST_CODE_PERMISSION){
            if (verifyPermissions(grantResults)) {
                permissionSuccess(REQUEST_CODE_PERMISSION);
            } else {
                permissionFail(REQUEST_CODE_PERMISSION);
            }
        }
    }
    /**
     * 确认所有的权限是否都已授权
     */
    private boolean verifyPermissions(int[] grantResults) {
        // An interrupted request comes back with no results, and nothing was granted.
        if (grantResults.length == 0) return false;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
