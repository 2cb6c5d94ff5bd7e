// Stand-in for the host platform's event of a changed field value.
package kd.bos.entity.datamodel.events;

import kd.bos.entity.property.FieldProp;

public class PropertyChangedArgs {
    private final FieldProp property;
    private final ChangeData[] changeSet;

    public PropertyChangedArgs(String name, Object oldValue, Object newValue) {
        this.property = new FieldProp(name);
        this.changeSet = new ChangeData[]{new ChangeData(oldValue, newValue)};
    }

    public FieldProp getProperty() {
        return property;
    }

    public ChangeData[] getChangeSet() {
        return changeSet;
    }

    public static class ChangeData {
        private final Object oldValue;
        private final Object newValue;

        ChangeData(Object oldValue, Object newValue) {
            this.oldValue = oldValue;
            this.newValue = newValue;
        }

        public Object getNewValue() {
            return newValue;
        }
    }
}
