package zalmeno.crypto.gui.utils.guielements;

import zalmeno.desktop.View;
import zalmeno.desktop.dom.DOMElement;
import zalmeno.desktop.dom.DivContainer;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A combobox built of elements: the selected option's labels, shown under the parent, open the
 * option list when clicked. The list sits in the element whose id is containerId, one element
 * with id "comboboxId_key" per option; clicking an option selects it, closes the list and runs
 * the onChange listener.
 */
public class CGComboBox<T> {

	private final String id;
	private final View view;
	private final DivContainer comboBox;
	private final DivContainer selected;
	private final DivContainer optionList;
	private final Map<DivContainer, T> options = new LinkedHashMap<>();
	private String selectedClass = "cg-combobox-selected";
	private T selectedValue;
	private Runnable onChange = () -> {
	};

	public CGComboBox(final String id, final DOMElement parent, final View view, final String containerId) {
		this.id = id;
		this.view = view;
		comboBox = new DivContainer(id, parent, view);
		comboBox.addClass("cg-combobox");
		selected = new DivContainer(id + "_selected", comboBox, view);
		selected.addClass(selectedClass);
		optionList = new DivContainer(id + "_list", containerId, view);
		optionList.addClass("cg-combobox-list");
		optionList.setVisible(false);
		selected.onClick(e -> optionList.setVisible(!optionList.isVisible()));
	}

	public void addOption(final T value, final List<String> labels, final String key, final String cssClass) {
		DivContainer option = new DivContainer(id + "_" + key, optionList, view);
		option.addClass(cssClass);
		option.setInnerHTML(String.join(" | ", labels));
		option.onClick(e -> {
			select(option);
			optionList.setVisible(false);
			onChange.run();
		});
		options.put(option, value);
	}

	public void removeAllOptions() {
		options.keySet().forEach(DOMElement::remove);
		options.clear();
		select(null);
	}

	public void selectFirst() {
		select(options.keySet().stream().findFirst().orElse(null));
	}

	private void select(final DivContainer option) {
		selectedValue = option == null ? null : options.get(option);
		selected.setInnerHTML(option == null ? "" : option.getInnerHTML());
	}

	public T getSelectedValue() {
		return selectedValue;
	}

	public void onChange(final Runnable onChange) {
		this.onChange = onChange;
	}

	/**
	 * A hidden combobox also closes its option list.
	 */
	public void setVisible(final boolean visible) {
		comboBox.setVisible(visible);
		if (!visible) {
			optionList.setVisible(false);
		}
	}

	public void addComboBoxClass(final String cssClass) {
		comboBox.addClass(cssClass);
	}

	public void replaceSelectedComboboxClass(final String cssClass) {
		selected.removeClass(selectedClass);
		selectedClass = cssClass;
		selected.addClass(cssClass);
	}
}
