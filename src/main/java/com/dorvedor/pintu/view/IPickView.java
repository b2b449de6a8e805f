package com.dorvedor.pintu.view;

import com.dorvedor.pintu.model.photo.Directory;

import java.util.List;

/**
 * The photo picker screen as seen by PickPresenter.
 */
public interface IPickView {

    void loading();

    void showData(List<Directory> directories);

    void error(String errorMsg);
}
