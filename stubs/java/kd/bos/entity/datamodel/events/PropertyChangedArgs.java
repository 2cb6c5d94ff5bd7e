// Stand-in for the host platform's event of a changed field value.
package kd.bos.entity.datamodel.events;

import kd.bos.entity.property.FieldProp;

public class PropertyChangedArgs {
    private final FieldProp property;
    private final ChangeData[] changeSet;

    public PropertyChangedArgs(String name, Object newValue) {
        this.property = new FieldProp(name);
        this.changeSet = new ChangeData[]{new ChangeData(newValue)};
    }

    public FieldProp getProperty() {
        return property;
    }

    public ChangeData[] getChangeSet() {
        return changeSet;
    }

    /**
     * Only the new value is kept here, whereas the platform's ChangeData also gives the old value
     * and row index.
     */
    public static class ChangeData {
        private final Object newValue;

        ChangeData(Object newValue) {
            this.newValue = newValue;
        }

        public Object getNewValue() {
            return newValue;
        }
    }
}
