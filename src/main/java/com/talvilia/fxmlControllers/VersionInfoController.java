/*
 * Loads version records through a Spring-provided Hibernate helper, lists them newest first, and
 * loads the selected record's href into the web view. The Spring context is static, so it is built
 * once per class load and shared by every controller instance.
 */
package com.talvilia.fxmlControllers;

import com.talvilia.hibernate.HibernateUtil;
import com.talvilia.hibernate.entitys.VersionInfo;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ListView;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class VersionInfoController {
	@FXML
	private ListView<VersionInfo> listVersion;
	@FXML
	private WebView browser;

	private static ApplicationContext context;
	static {
		// Static initializers run in source order, so this block must stay above the hibernate
		// field; otherwise context is still null when getBean runs.
		context = new ClassPathXmlApplicationContext("SpringDI.xml");
	}
	private static HibernateUtil hibernate = (HibernateUtil) context.getBean("hibernate");

	@FXML
	public void initialize() {
		List<VersionInfo> versionInfoList = hibernate.
				getVersionInfo()
				.stream()
				.sorted(Comparator.comparing(VersionInfo::getVersion).reversed())
				.collect(Collectors.toList());
		ObservableList<VersionInfo> versionInfoObservableList = FXCollections.observableList(versionInfoList);
		listVersion.setItems(versionInfoObservableList);

		WebEngine webEngine = browser.getEngine();
		listVersion.getSelectionModel().selectedItemProperty().
				addListener(new ChangeListener<VersionInfo>() {
					@Override
					public void changed(ObservableValue<? extends VersionInfo> observable, VersionInfo oldValue, VersionInfo newValue) {
						// The selected item is null when the selection is cleared, and then
						// nothing is loaded.
						if (newValue != null) {
							webEngine.load(newValue.getHref());
						}
					}
				});
		// The listener is attached before this call, so the initial selection fires it and loads
		// the top entry's page.
		listVersion.getSelectionModel().select(0);
	}
}
