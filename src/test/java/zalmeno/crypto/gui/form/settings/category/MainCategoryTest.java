/*
 * Checks that every MainCategory constant returns a label from getName that is not blank.
 */
package zalmeno.crypto.gui.form.settings.category;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class MainCategoryTest {

	@Test
	void everyCategoryHasItsLabel() {
		for (MainCategory category : MainCategory.values()) {
			assertFalse(category.getName().isBlank(), category.name());
		}
	}
}
