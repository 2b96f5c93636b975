/*
 * Fills a list with the SystemInfo entries from hibernate and loads the selected entry's href into
 * the embedded WebView.
 */
package com.talvilia.fxmlControllers;

import com.talvilia.hibernate.HibernateUtil;
import com.talvilia.hibernate.entitys.SystemInfo;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.ListView;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class SystemInfoController {
	@FXML
	private ListView<SystemInfo> listSystemInfo;
	@FXML
	private WebView browser;

	private static ApplicationContext context;
	static {
		// The static block runs before the hibernate field's initializer, which reads context;
		// reordering them would give a NullPointerException.
		context = new ClassPathXmlApplicationContext("SpringDI.xml");
	}
	private static HibernateUtil hibernate = (HibernateUtil) context.getBean("hibernate");

	@FXML
	public void initialize() {
		listSystemInfo.setItems(FXCollections.observableList(hibernate.getSystemInfo()));

		WebEngine webEngine = browser.getEngine();
		listSystemInfo.getSelectionModel().selectedItemProperty().
				addListener(new ChangeListener<SystemInfo>() {
					@Override
					public void changed(ObservableValue<? extends SystemInfo> observable, SystemInfo oldValue, SystemInfo newValue) {
						// A cleared selection leaves the current page loaded.
						if (newValue != null) {
							webEngine.load(newValue.getHref());
						}
					}
				});
		// Selecting the first entry fires the listener, so its page loads as soon as the view
		// opens.
		listSystemInfo.getSelectionModel().select(0);
	}
}
