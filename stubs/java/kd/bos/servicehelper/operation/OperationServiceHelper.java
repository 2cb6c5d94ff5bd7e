// Stand-in for the host platform's operation service: runs an entity's op plug-ins, validators, then saves a save or submit.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.validate.AbstractValidator;

public class OperationServiceHelper {
    public static OperationResult executeOperate(String opKey, String entityNumber, DynamicObject[] dataEntities, OperateOption option) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityNumber);
        @SuppressWarnings("unchecked")
        Map<String, Object> operation = (Map<String, Object>) type.getMap("operations").getOrDefault(opKey, Collections.emptyMap());
        String opType = String.valueOf(operation.getOrDefault("type", opKey));
        List<AbstractOperationServicePlugIn> plugins = new ArrayList<>();
        @SuppressWarnings("unchecked")
        List<String> names = (List<String>) operation.getOrDefault("plugins", Collections.emptyList());
        for (String name : names) {
            try {
                plugins.add((AbstractOperationServicePlugIn) Class.forName(name).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create op plug-in " + name, e);
            }
        }
        PreparePropertysEventArgs prepare = new PreparePropertysEventArgs();
        plugins.forEach(p -> p.onPreparePropertys(prepare));
        AddValidatorsEventArgs addValidators = new AddValidatorsEventArgs();
        plugins.forEach(p -> p.onAddValidators(addValidators));

        ExtendedDataEntity[] extended = new ExtendedDataEntity[dataEntities.length];
        for (int i = 0; i < dataEntities.length; i++) {
            extended[i] = new ExtendedDataEntity(dataEntities[i]);
        }
        OperateOption variables = option == null ? OperateOption.create() : option;
        for (AbstractValidator validator : addValidators.getValidators()) {
            validator.initialize(opKey, variables, extended);
            validator.validate();
        }
        List<String> messages = new ArrayList<>();
        List<DynamicObject> passed = new ArrayList<>();
        for (ExtendedDataEntity entity : extended) {
            messages.addAll(entity.getErrors());
            if (entity.getErrors().isEmpty()) {
                passed.add(entity.getDataEntity());
            }
        }
        DynamicObject[] rows = passed.toArray(new DynamicObject[0]);
        if ("save".equals(opType) || "submit".equals(opType)) {
            SaveServiceHelper.save(rows);
        }
        // Only onPreparePropertys, onAddValidators and afterExecuteOperationTransaction fire here,
        // with no transaction; the platform also fires beforeExecuteOperationTransaction,
        // beginOperationTransaction and endOperationTransaction.
        AfterOperationArgs after = new AfterOperationArgs(rows);
        plugins.forEach(p -> p.afterExecuteOperationTransaction(after));
        return new OperationResult(messages);
    }
}
