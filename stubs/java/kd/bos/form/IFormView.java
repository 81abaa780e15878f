// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): the view a plug-in talks to.
package kd.bos.form;

import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

/** What a plug-in can ask of its form's page; the stand-in records it all (kd.bos.standin.StandinFormView). */
public interface IFormView {
    void close();

    <T extends Control> T getControl(String key);

    String getEntityId();

    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    IPageCache getPageCache();

    String getPageId();

    IFormView getParentView();

    /** Services of the page: IDataModel and IClientViewProxy. */
    <T> T getService(Class<T> type);

    /** An open page by its page id, or null. */
    IFormView getView(String pageId);

    void invokeOperation(String operateKey);

    void invokeOperation(String operateKey, OperateOption option);

    void returnDataToParent(Object data);

    void sendFormAction(IFormView view);

    void setEnable(Boolean enable, String... keys);

    void setEnable(Boolean enable, int row, String... keys);

    void setVisible(Boolean visible, String... keys);

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

    void showConfirm(String message, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener);

    void showErrorNotification(String message);

    void showForm(FormShowParameter parameter);

    void showSuccessNotification(String message);

    void showTipNotification(String message);

    void updateControlMetadata(String key, Map<String, Object> props);

    void updateView();

    void updateView(String key);
}
