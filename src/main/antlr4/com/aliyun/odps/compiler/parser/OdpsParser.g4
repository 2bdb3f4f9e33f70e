/*
 * Parser of the SQL dialect: scripts of statements, queries, DML, DDL, scripting,
 * authorization, statistics and resource statements.
 *
 * Each rule builds one syntax-tree node in AntlrScriptParser (an exit listener per rule); the rule,
 * label and accessor names here are the ones that listener reads. Labels with += collect lists.
 */
parser grammar OdpsParser;

options {
    tokenVocab = OdpsLexer;
    contextSuperClass = OdpsParserRuleContext;
}

// ---------------------------------------------------------------------------------------------
// Scripts and statements
// ---------------------------------------------------------------------------------------------

// Entry point; an input holding only whitespace and comments is handled by
// OdpsParserEx.scriptOrEmpty, which does not call this rule.
script
    : (stmt+=statement | cb+=userCodeBlock)+ EOF
    ;

// #CODE ('lang'='PYTHON', 'filename'='x.py') ... #END CODE
userCodeBlock
    : CODE_BEGIN LPAREN tablePropertiesList RPAREN c+=~CODE_END+ end=CODE_END
    ;

statement
    : explainStatement statementEnd
    | execStatement statementEnd
    | setStatement statementEnd
    | setProjectStatement statementEnd
    | ifStatement
    | loopStatement
    | compoundStatement
    | funDef=functionDefinition
    | emptyStatement
    ;

// The last statement of a script may leave out its semicolon.
statementEnd
    : SEMICOLON
    | EOF
    ;

emptyStatement
    : SEMICOLON
    ;

compoundStatement
    : KW_BEGIN statement* KW_END
    ;

ifStatement
    : KW_IF exp=expression trueStatement=statement (KW_ELSE falseStatement=statement)?
    ;

loopStatement
    : KW_LOOP var=variableName
      (KW_FROM from=mathExpression KW_TO to=mathExpression | KW_BETWEEN from=mathExpression KW_AND to=mathExpression)
      stmt=statement
    ;

functionDefinition
    : KW_FUNCTION name=functionIdentifier LPAREN param=functionParameters? RPAREN
      (KW_RETURNS (retvar=variableName retType=typeDeclaration? | retType=typeDeclaration))?
      KW_AS (funBody=compoundStatement | queryExp=queryExpressionWithCTE | expr=expression)
    ;

execStatement
    : queryStatement
    | assignStatement
    | ddlStatement
    | deleteStatement
    | updateStatement
    | mergeStatement
    | exportStatement
    | importStatement
    | loadStatement
    | readStatement
    | undoStatement
    | redoStatement
    | purgeStatement
    | dropTableVairableStatement
    | msckRepairTableStatement
    | authorizationStatement
    | statisticStatement
    | resourceManagement
    | instanceManagement
    | createMachineLearningModelStatment
    | callStatement
    ;

explainStatement
    : KW_EXPLAIN option=explainOption? KW_REWRITE? execStatement
    ;

explainOption
    : KW_EXTENDED
    | KW_FORMATTED
    | KW_DEPENDENCY
    | KW_LOGICAL
    | KW_AUTHORIZATION
    ;

// SET key=value; SET LABEL ...; SET PROJECTPROTECTION=true|false ...
setStatement
    : (KW_SET | unset=KW_UNSET) KW_LABEL (label | min=MINUS num=Number | cat=identifier)
      KW_TO (p=principalName | KW_TABLE t=identifier (LPAREN cols=columnNameList RPAREN)?)
    | KW_SET KW_PROJECTPROTECTION EQUAL (KW_TRUE | KW_FALSE | val+=anythingButEqualOrSemi)
      (KW_WITH KW_EXCEPTION filePath)?
    | KW_SET key=anythingButEqualOrSemi EQUAL skewInfo=skewInfoVal
    | KW_SET key=anythingButEqualOrSemi EQUAL (val+=anythingButEqualOrSemi | EQUAL)*
    ;

anythingButEqualOrSemi
    : ~(EQUAL | SEMICOLON)+
    ;

// table:(k1, k2)[(v1, v2), (v3, v4)]
skewInfoVal
    : skewSource=tableName COLON LPAREN key=columnNameList RPAREN
      LSQUARE LPAREN expressionList RPAREN (COMMA LPAREN expressionList RPAREN)* RSQUARE
    ;

setProjectStatement
    : KW_SETPROJECT key=anythingButEqualOrSemi EQUAL expression
    ;

label
    : Number
    ;

assignStatement
    : var=variableName decl=typeDeclaration? ASSIGN
      (cache=KW_CACHE (KW_WITH KW_CACHEPROPERTIES cacheprops=tableProperties)? KW_ON)?
      (exp=expression | queryExp=queryExpressionWithCTE)
    ;

callStatement
    : KW_CALL name=functionIdentifier LPAREN (arg+=functionArgument (COMMA arg+=functionArgument)*)? RPAREN
    ;

// ---------------------------------------------------------------------------------------------
// Queries
// ---------------------------------------------------------------------------------------------

queryStatement
    : w=withClause? (s=selectQueryStatement | f=fromStatement | i=insertStatement)
    ;

queryExpressionWithCTE
    : w=withClause? exp=queryExpression
    ;

insertStatementWithCTE
    : w=withClause? i=insertStatement
    ;

withClause
    : KW_WITH branches+=cteStatement (COMMA branches+=cteStatement)*
    ;

cteStatement
    : id=identifier (LPAREN cols=columnNameCommentList RPAREN)? KW_AS LPAREN queryExp=queryExpressionWithCTE RPAREN
    | id=identifier LPAREN param=functionParameters? RPAREN
      (KW_RETURNS (retvar=variableName retType=typeDeclaration? | retType=typeDeclaration))?
      KW_AS (cpd=compoundStatement | queryExp=queryExpressionWithCTE | exp=expression)
    ;

selectQueryStatement
    : (s=selectQueryExpression | LPAREN q=queryExpression RPAREN) rhs+=setRHS*
    ;

fromStatement
    : f=fromClause (rest=fromRest rhs+=setRHS* | branch+=multiInsertBranch+)?
    ;

multiInsertBranch
    : i=insertClause m=multiInsertSelect
    ;

multiInsertSelect
    : (f=multiInsertFromRest | LPAREN m=multiInsertSelect RPAREN) rhs+=multiInsertSetRHS*
    ;

multiInsertSetRHS
    : op=setOperator operand=multiInsertSetOperationFactor
    ;

multiInsertSetOperationFactor
    : f=multiInsertFromRest
    | LPAREN m=multiInsertSelect RPAREN
    ;

multiInsertFromRest
    : s=selectClause lv=lateralView? pre=preSelectClauses? post=postSelectClauses?
    ;

queryExpression
    : (s=simpleQueryExpression | LPAREN q=queryExpression RPAREN) rhs+=setRHS*
    ;

setRHS
    : op=setOperator operand=setOperationFactor
    ;

setOperationFactor
    : s=simpleQueryExpression
    | LPAREN q=queryExpression RPAREN
    ;

setOperator
    : KW_UNION (all=KW_ALL | KW_DISTINCT)?
    | intersect=KW_INTERSECT (all=KW_ALL | KW_DISTINCT)?
    | minus=(KW_MINUS | KW_EXCEPT) (all=KW_ALL | KW_DISTINCT)?
    ;

simpleQueryExpression
    : s=selectQueryExpression
    | f=fromQueryExpression
    ;

selectQueryExpression
    : s=selectClause rest=selectRest
    ;

selectRest
    : (f=fromClause | lv=lateralView)? pre=preSelectClauses? post=postSelectClauses?
    ;

fromQueryExpression
    : f=fromClause rest=fromRest
    ;

fromRest
    : s=selectClause pre=preSelectClauses? post=postSelectClauses?
    ;

preSelectClauses
    : w=whereClause g=groupByClause? h=havingClause? win=window_clause?
    | g=groupByClause h=havingClause? win=window_clause?
    | h=havingClause win=window_clause?
    | win=window_clause
    ;

postSelectClauses
    : (o=orderByClause | c=clusterByClause | d=distributeByClause | sort=sortByClause
      | zorder=zorderByClause | l=limitClause)+
    ;

insertStatement
    : i=insertClause (v=valuesClause | q=queryExpression)
    ;

insertClause
    : KW_INSERT KW_OVERWRITE dest=destination ine=ifNotExists?
    | KW_INSERT KW_INTO KW_TABLE? intoTable=tableOrPartition ine=ifNotExists?
      (LPAREN targetCols=columnNameList RPAREN)?
    ;

destination
    : KW_LOCAL? KW_DIRECTORY stringLiteral tableRowFormat? tableFileFormat?
    | KW_TABLE? table=tableOrPartition
    ;

tableOrPartition
    : table=tableName partitions=partitionSpec?
    ;

valuesClause
    : KW_VALUES values=valuesTableConstructor
    ;

valuesTableConstructor
    : rows+=valueRowConstructor (COMMA rows+=valueRowConstructor)*
    ;

valueRowConstructor
    : LPAREN cols+=mathExpression (COMMA cols+=mathExpression)* RPAREN
    ;

selectClause
    : KW_SELECT hintClause? (KW_ALL | dist=KW_DISTINCT)? selectList
    | KW_SELECT hintClause? trfm=selectTrfmClause
    | trfmc=trfmClause
    ;

selectList
    : selectItem (COMMA selectItem)*
    ;

selectItem
    : tableAllColumns
    | expression (KW_AS? alias=columnNameOrList)?
    ;

selectTrfmClause
    : KW_TRANSFORM LPAREN exprs=selectExpressionList RPAREN
      inSerde=tableRowFormat? inRec=recordWriter
      KW_USING using=stringLiteral
      (KW_AS (LPAREN (aliases=aliasList | columnNameTypeList) RPAREN | aliases=aliasList | columnNameTypeList))?
      (KW_RESOURCES res=resourceList)?
      outSerde=tableRowFormat? outRec=recordReader
    ;

trfmClause
    : (KW_MAP | KW_REDUCE) exprs=selectExpressionList
      inSerde=tableRowFormat? inRec=recordWriter
      KW_USING using=stringLiteral
      (KW_AS (LPAREN (aliases=aliasList | columnNameTypeList) RPAREN | aliases=aliasList | columnNameTypeList))?
      (KW_RESOURCES res=resourceList)?
      outSerde=tableRowFormat? outRec=recordReader
    ;

recordWriter
    : (KW_RECORDWRITER writer=stringLiteral)?
    ;

recordReader
    : (KW_RECORDREADER reader=stringLiteral)?
    ;

selectExpressionList
    : selectExpression (COMMA selectExpression)*
    ;

selectExpression
    : wildcardCol=tableAllColumns
    | exp=expression
    ;

aliasList
    : ids+=identifier (COMMA ids+=identifier)*
    ;

tableAllColumns
    : STAR
    | table=identifier DOT STAR
    ;

hintClause
    : HINT_START hintList HINT_END
    ;

hintList
    : hintItem (COMMA? hintItem)*
    ;

hintItem
    : mapjoin=mapJoinHint
    | skewjoin=skewJoinHint
    | selectivity=selectivityHint
    | dynamicfilter=dynamicfilterHint
    | hintName (LPAREN hintArgs? RPAREN)?
    ;

mapJoinHint
    : KW_MAPJOIN LPAREN hintArgs? RPAREN
    ;

dynamicfilterHint
    : KW_DYNAMICFILTER LPAREN hintArgs? RPAREN
    ;

skewJoinHint
    : KW_SKEWJOIN LPAREN multipleSkewHintArgs? RPAREN
    ;

multipleSkewHintArgs
    : multipleSkewHints+=skewJoinHintArgs (COMMA multipleSkewHints+=skewJoinHintArgs)*
    ;

skewJoinHintArgs
    : table=identifier
      (columns=skewColumns (LPAREN keyValues+=skewJoinHintKeyValues (COMMA keyValues+=skewJoinHintKeyValues)* RPAREN)?)?
    ;

skewColumns
    : LPAREN skewKeys+=identifier (COMMA skewKeys+=identifier)* RPAREN
    ;

skewJoinHintKeyValues
    : LPAREN keyValue+=constant (COMMA keyValue+=constant)* RPAREN
    ;

selectivityHint
    : name=KW_SELECTIVITY LPAREN num=Number RPAREN
    ;

hintName
    : identifier
    ;

hintArgs
    : hintArgName (COMMA hintArgName)*
    ;

hintArgName
    : identifier
    ;

fromClause
    : KW_FROM hintClause? joinSource
    ;

joinSource
    : lhs=fromSource rhs+=joinRHS*
    ;

joinRHS
    : lv=lateralView (KW_ON joinOn+=expression)*
    | natural=KW_NATURAL? joinType=joinToken joinTable=fromSource
      ( KW_ON joinOn+=expression (KW_ON joinOn+=expression)*
      | KW_USING LPAREN commonCols=columnNameList RPAREN
      )?
      ( KW_USING cbn=functionIdentifier LPAREN exprs=expressionList? RPAREN tableAlias?
        (KW_AS LPAREN alias=columnNameList RPAREN)?
        (KW_WITH KW_UDFPROPERTIES LPAREN userDefinedJoinPropertiesList RPAREN)?
        sort=sortByClause?
      )?
    ;

joinToken
    : COMMA
    | KW_JOIN
    | KW_INNER KW_JOIN
    | KW_CROSS KW_JOIN
    | KW_LEFT (KW_OUTER | semi=KW_SEMI | anti=KW_ANTI)? KW_JOIN
    | KW_RIGHT KW_OUTER? KW_JOIN
    | KW_FULL KW_OUTER? KW_JOIN
    ;

userDefinedJoinPropertiesList
    : keyValueProperty (COMMA keyValueProperty)*
    ;

lateralView
    : KW_LATERAL KW_VIEW outer=KW_OUTER? function tableAlias KW_AS identifier (COMMA identifier)*
    ;

tableAlias
    : aliasIdentifier
    ;

aliasIdentifier
    : identifier
    | doubleQuoteStringLiteral
    ;

fromSource
    : t=tableSource
    | sq=subQuerySource
    | vt=virtualTableSource
    | tv=tableVariableSource
    | tf=tableFunctionSource
    | partitionedTableFunction
    | uniqueJoinSource
    | LPAREN js=joinSource RPAREN
    ;

tableSource
    : tableName props=tableProperties? ts=tableSample?
      ( KW_AS? alias=identifierWithoutSql11 (LPAREN col=columnNameList RPAREN)?
      | KW_AS? extra=availableSql11KeywordsForOdpsTableAlias
      | KW_AS? l=doubleQuoteStringLiteral
      )?
    ;

tableSample
    : KW_TABLESAMPLE LPAREN (tableBucketSample | splitSample) RPAREN
    ;

tableBucketSample
    : KW_BUCKET Number KW_OUT KW_OF Number (KW_ON expression (COMMA expression)*)?
    ;

splitSample
    : Number (KW_PERCENT | KW_ROWS)
    | ByteLengthLiteral
    ;

subQuerySource
    : subQuery=subQueryExpression (KW_AS? alias=tableAliasWithCols)?
    ;

tableAliasWithCols
    : table=identifier (LPAREN col=columnNameList RPAREN)?
    ;

// (VALUES ...) AS t (cols) is the form ValuesTable prints.
virtualTableSource
    : values=valuesClause KW_AS? tableDecl=tableAliasWithCols
    | LPAREN values=valuesClause RPAREN KW_AS? tableDecl=tableAliasWithCols
    ;

tableVariableSource
    : var=variableName (KW_AS? alias=tableAliasWithCols)?
    ;

tableFunctionSource
    : fun=function (KW_AS? alias=tableAliasWithCols)?
    ;

partitionedTableFunction
    : identifier LPAREN KW_ON fromSource partitioningSpec? RPAREN identifier?
    ;

uniqueJoinSource
    : KW_UNIQUEJOIN KW_PRESERVE? fromSource expressionsInParenthese
      (COMMA KW_PRESERVE? fromSource expressionsInParenthese)+
    ;

whereClause
    : KW_WHERE expression
    ;

groupByClause
    : KW_GROUP KW_BY groupByKey (COMMA groupByKey)*
      (KW_WITH (cube=KW_CUBE | rollup=KW_ROLLUP))? groupingset=groupingSetsClause?
    ;

groupByKey
    : cr=functionTypeCubeOrRollup
    | gp=groupingSetsClause
    | exp=expression
    ;

groupingSetsClause
    : KW_GROUPING KW_SETS LPAREN groupingSetsItem (COMMA groupingSetsItem)* RPAREN
    ;

groupingSetsItem
    : functionTypeCubeOrRollup
    | groupingSetExpression
    ;

functionTypeCubeOrRollup
    : (c=KW_CUBE | r=KW_ROLLUP) LPAREN gs+=groupingSetExpression (COMMA gs+=groupingSetExpression)* RPAREN
    ;

groupingSetExpression
    : groupingSetExpressionMultiple
    | groupingExpressionSingle
    ;

groupingSetExpressionMultiple
    : LPAREN (expression (COMMA expression)*)? RPAREN
    ;

groupingExpressionSingle
    : expression
    ;

havingClause
    : KW_HAVING havingCondition
    ;

havingCondition
    : expression
    ;

window_clause
    : KW_WINDOW winDef+=window_defn (COMMA winDef+=window_defn)*
    ;

window_defn
    : name=identifier KW_AS spec=window_specification
    ;

window_specification
    : id=identifier
    | LPAREN id=identifier? p=partitioningSpec? w=window_frame? RPAREN
    ;

partitioningSpec
    : p=partitionByClause o=orderByClause?
    | o=orderByClause
    | d=distributeByClause s=sortByClause?
    | s=sortByClause
    | c=clusterByClause
    ;

window_frame
    : (KW_ROWS | KW_RANGE | KW_GROUPS)
      ( b=window_frame_start_boundary
      | KW_BETWEEN s=window_frame_boundary KW_AND end=window_frame_boundary
      ) ex=frame_exclusion?
    ;

window_frame_start_boundary
    : KW_UNBOUNDED KW_PRECEDING
    | KW_CURRENT KW_ROW
    | value=mathExpression KW_PRECEDING
    ;

window_frame_boundary
    : KW_UNBOUNDED d=(KW_PRECEDING | KW_FOLLOWING)
    | KW_CURRENT KW_ROW
    | value=mathExpression d=(KW_PRECEDING | KW_FOLLOWING)
    ;

frame_exclusion
    : KW_EXCLUDE (KW_CURRENT KW_ROW | KW_GROUP | KW_TIES | KW_NO KW_OTHERS)
    ;

orderByClause
    : KW_ORDER KW_BY exp+=columnRefOrder (COMMA exp+=columnRefOrder)*
    ;

partitionByClause
    : KW_PARTITION KW_BY (expsParen=expressionsInParenthese | expsNoParen=expressionsNotInParenthese)
    ;

distributeByClause
    : KW_DISTRIBUTE KW_BY (expsParen=expressionsInParenthese | expsNoParen=expressionsNotInParenthese)
    ;

clusterByClause
    : KW_CLUSTER KW_BY (expsParen=expressionsInParenthese | expsNoParen=expressionsNotInParenthese)
    ;

zorderByClause
    : KW_ZORDER KW_BY (expsParen=expressionsInParenthese | expsNoParen=expressionsNotInParenthese)
    ;

sortByClause
    : KW_SORT KW_BY (expsParen=columnRefOrderInParenthese | expsNoParen=columnRefOrderNotInParenthese)
    ;

columnRefOrderInParenthese
    : LPAREN columnRefOrderNotInParenthese RPAREN
    ;

columnRefOrderNotInParenthese
    : columnRefOrder (COMMA columnRefOrder)*
    ;

columnRefOrder
    : expression (KW_ASC | desc=KW_DESC)? (KW_NULLS (first=KW_FIRST | last=KW_LAST))?
    ;

columnNameOrIndexInParenthese
    : LPAREN columnNameOrIndexNotInParenthese RPAREN
    ;

columnNameOrIndexNotInParenthese
    : col+=columnNameOrIndex (COMMA col+=columnNameOrIndex)*
    ;

columnNameOrIndex
    : col=tableOrColumnRef
    | index=constant
    ;

limitClause
    : KW_LIMIT (offset=expression COMMA)? exp=expression
    | KW_LIMIT exp=expression KW_OFFSET offset=expression
    ;

// ---------------------------------------------------------------------------------------------
// Expressions, from the loosest binding to the tightest
// ---------------------------------------------------------------------------------------------

expression
    : logicalExpression
    ;

logicalExpression
    : exp=notExpression
    | lhs=logicalExpression op=KW_AND rhs=logicalExpression
    | lhs=logicalExpression op=KW_OR rhs=logicalExpression
    ;

notExpression
    : op=KW_NOT operand=notExpression
    | exp=equalExpression
    ;

equalExpression
    : exp=unarySuffixExpression
    | expIn=mathExpressionListInParentheses
    | lhs=equalExpression in=inExpressionSuffix
    | lhs=equalExpression between=betweenExpressionSuffix
    | lhs=equalExpression not=KW_NOT? op=(KW_LIKE | KW_RLIKE | KW_REGEXP) rhs=equalExpression
    | lhs=equalExpression op=(EQUAL | EQUAL_NS | NOTEQUAL | LESSTHANOREQUALTO | LESSTHAN
                              | GREATERTHANOREQUALTO | GREATERTHAN) rhs=equalExpression
    | lhs=equalExpression KW_IS not=KW_NOT? op=KW_DISTINCT KW_FROM rhs=equalExpression
    ;

inExpressionSuffix
    : not=KW_NOT? KW_IN (subQuery=subQueryExpression | exp=expressionsInParenthese)
    ;

betweenExpressionSuffix
    : not=KW_NOT? KW_BETWEEN min=mathExpression KW_AND max=mathExpression
    ;

unarySuffixExpression
    : exp=mathExpression
    | operand=unarySuffixExpression op=nullCondition
    ;

nullCondition
    : KW_IS not=KW_NOT? KW_NULL
    ;

mathExpression
    : exp=unaryPrefixExpression
    | lhs=mathExpression op=BITWISEXOR rhs=mathExpression
    | lhs=mathExpression op=(STAR | DIVIDE | MOD | KW_DIV) rhs=mathExpression
    | lhs=mathExpression op=(PLUS | MINUS) rhs=mathExpression
    | lhs=mathExpression op=CONCATENATE rhs=mathExpression
    | lhs=mathExpression op=AMPERSAND rhs=mathExpression
    | lhs=mathExpression op=BITWISEOR rhs=mathExpression
    ;

mathExpressionListInParentheses
    : LPAREN mathExpressionList RPAREN
    ;

// A parenthesised list of one item is a parenthesised expression, so a tuple has two or more.
mathExpressionList
    : mathExpression (COMMA mathExpression)+
    ;

unaryPrefixExpression
    : op=(PLUS | MINUS | TILDE) operand=unaryPrefixExpression
    | exp=fieldExpression
    ;

fieldExpression
    : exp=atomExpression
    | operand=fieldExpression ls=LSQUARE index=expression RSQUARE
    | operand=fieldExpression method=methodCall
    | operand=fieldExpression member=memberAccess
    ;

memberAccess
    : DOT field=identifier
    ;

methodCall
    : DOT (LESSTHAN types=classNameList GREATERTHAN)? field=identifier LPAREN arguments=expressionList? RPAREN
    ;

atomExpression
    : KW_NULL
    | con=constant
    | castExp=castExpression
    | caseExp=caseExpression
    | whenExp=whenExpression
    | exists=existsExpression
    | newExp=newExpression
    | fun=function
    | varFun=variableCall
    | var=variableRef
    | subQuery=scalarSubQueryExpression
    | col=tableOrColumnRef
    | LPAREN exp=expression RPAREN
    ;

castExpression
    : KW_CAST LPAREN exp=expression KW_AS typeDecl=builtinTypeOrUdt RPAREN
    ;

caseExpression
    : KW_CASE caseExp=expression (KW_WHEN whenExp+=expression KW_THEN thenExp+=expression)+
      (KW_ELSE elseExp=expression)? KW_END
    ;

whenExpression
    : KW_CASE (KW_WHEN whenExp+=expression KW_THEN thenExp+=expression)+
      (KW_ELSE elseExp=expression)? KW_END
    ;

existsExpression
    : KW_EXISTS query=subQueryExpression
    ;

scalarSubQueryExpression
    : subQuery=subQueryExpression
    ;

subQueryExpression
    : LPAREN query=queryExpressionWithCTE RPAREN
    ;

newExpression
    : KW_NEW classNameWithPackage LPAREN args=expressionList? RPAREN
    | KW_NEW classNameWithPackage (arr+=LSQUARE len+=expression RSQUARE)+ (arr+=LSQUARE RSQUARE)*
    | KW_NEW classNameWithPackage (arr+=LSQUARE RSQUARE)+ LCURLY elem=expressionList? RCURLY
    ;

classNameWithPackage
    : (packages+=identifierWithoutSql11 DOT)* className=identifier
      (LESSTHAN types=classNameList GREATERTHAN)?
    ;

classNameOrArrayDecl
    : classNameWithPackage (arr+=LSQUARE RSQUARE)*
    ;

classNameList
    : cn+=classNameOrArrayDecl (COMMA cn+=classNameOrArrayDecl)*
    ;

variableRef
    : variableName
    ;

variableCall
    : variableName LPAREN expressionList? RPAREN
    ;

variableName
    : Variable
    ;

tableOrColumnRef
    : identifier
    ;

tableOrColumn
    : identifier
    ;

tableAndColumnRef
    : t=identifier DOT c=identifier
    ;

function
    : bfs=builtinFunctionStructure
    | name=functionName LPAREN
      ( star=STAR
      | distinct=KW_DISTINCT? (arg+=functionArgument (COMMA arg+=functionArgument)*)?
      ) RPAREN
      (KW_WITHIN KW_GROUP LPAREN obc=orderByClause RPAREN)?
      (KW_FILTER LPAREN wc=whereClause RPAREN)?
      (KW_OVER ws=window_specification)?
    ;

// EXTRACT(unit FROM x) calls the function named by the unit; SUBSTRING(x FROM a FOR b).
builtinFunctionStructure
    : KW_EXTRACT LPAREN
      u=(KW_YEAR | KW_QUARTER | KW_MONTH | KW_WEEK | KW_DAY | KW_HOUR | KW_MINUTE | KW_SECOND)
      KW_FROM arg=expression RPAREN
    | (KW_SUBSTRING | KW_SUBSTR) LPAREN arg=expression KW_FROM st=expression (KW_FOR end=expression)? RPAREN
    ;

functionName
    : id=functionIdentifier
    | sql11ReservedKeywordsUsedAsFunctionName
    ;

// ::name forces a builtin function.
functionIdentifier
    : db=identifier DOT fn=identifier
    | db=identifier COLON fn=identifier
    | builtin=DCOLON? fn=identifier
    ;

functionArgument
    : l=lambdaExpression
    | f=funNameRef
    | s=selectExpression
    ;

funNameRef
    : db=identifier COLON fn=identifier
    ;

lambdaExpression
    : KW_FUNCTION LPAREN (p+=lambdaParameter (COMMA p+=lambdaParameter)*)? RPAREN
      (KW_RETURNS (retvar=variableName retType=typeDeclaration? | retType=typeDeclaration))?
      (KW_AS (c=compoundStatement | e=expression | q=queryExpression) | c=compoundStatement)
    | ( p+=lambdaParameter
      | LPAREN (p+=lambdaParameter (COMMA p+=lambdaParameter)*)? RPAREN
      ) ARROW (c=compoundStatement | e=expression)
    ;

lambdaParameter
    : v=variableName p=parameterTypeDeclaration?
    | i=identifier p=parameterTypeDeclaration?
    ;

expressionList
    : expression (COMMA expression)*
    ;

expressionsInParenthese
    : LPAREN expressionsNotInParenthese RPAREN
    ;

expressionsNotInParenthese
    : expression (COMMA expression)*
    ;

// ---------------------------------------------------------------------------------------------
// Literals
// ---------------------------------------------------------------------------------------------

constant
    : i=intervalLiteral
    | date=dateLiteral
    | timestamp=timestampLiteral
    | datetime=dateTimeLiteral
    | n=Number
    | bi=BigintLiteral
    | si=SmallintLiteral
    | ti=TinyintLiteral
    | df=DecimalLiteral
    | cs=charSetStringLiteral
    | s=stringLiteral
    | b=booleanValue
    ;

stringLiteral
    : simpleStringLiteral+
    ;

simpleStringLiteral
    : StringLiteral
    | DoubleQuoteStringLiteral
    ;

doubleQuoteStringLiteral
    : DoubleQuoteStringLiteral
    ;

charSetStringLiteral
    : CharSetName (CharSetLiteral | StringLiteral | DoubleQuoteStringLiteral)
    ;

booleanValue
    : KW_TRUE
    | KW_FALSE
    ;

dateLiteral
    : KW_DATE s=stringLiteral
    | KW_CURRENT_DATE
    ;

dateTimeLiteral
    : KW_DATETIME s=stringLiteral
    ;

timestampLiteral
    : KW_TIMESTAMP s=stringLiteral
    | KW_CURRENT_TIMESTAMP
    ;

intervalLiteral
    : KW_INTERVAL v=stringLiteral q=intervalQualifiers
    | KW_INTERVAL e=mathExpression u=intervalQualifiersUnit
    ;

intervalQualifiers
    : y2m=KW_YEAR KW_TO KW_MONTH
    | d2h=KW_DAY KW_TO KW_HOUR
    | d2m=KW_DAY KW_TO KW_MINUTE
    | d2s=KW_DAY KW_TO KW_SECOND
    | h2m=KW_HOUR KW_TO KW_MINUTE
    | h2s=KW_HOUR KW_TO KW_SECOND
    | m2s=KW_MINUTE KW_TO KW_SECOND
    | u=intervalQualifiersUnit
    ;

intervalQualifiersUnit
    : y=(KW_YEAR | KW_YEARS)
    | M=(KW_MONTH | KW_MONTHS)
    | d=(KW_DAY | KW_DAYS)
    | h=(KW_HOUR | KW_HOURS)
    | m=(KW_MINUTE | KW_MINUTES)
    | (KW_SECOND | KW_SECONDS)
    ;

// 2021-01-01 written without quotes
dateWithoutQuote
    : Number MINUS Number MINUS Number
    ;

bareDate
    : stringLiteral
    | dateWithoutQuote
    ;

// ---------------------------------------------------------------------------------------------
// Types
// ---------------------------------------------------------------------------------------------

typeDeclaration
    : singleType=builtinTypeOrUdt
    | KW_TABLE LPAREN columnsType=columnNameTypeList RPAREN
    ;

parameterTypeDeclaration
    : singleType=builtinTypeOrUdt
    | funType=functionTypeDeclaration
    | KW_TABLE LPAREN (columnsType=parameterColumnNameTypeList (COMMA var=varSizeParam)? | var=varSizeParam)? RPAREN
    ;

parameterTypeDeclarationList
    : parameterTypeDeclaration (COMMA parameterTypeDeclaration)*
    ;

functionTypeDeclaration
    : KW_FUNCTION LPAREN argType=parameterTypeDeclarationList? RPAREN KW_RETURNS ret=parameterTypeDeclaration
    ;

// the trailing * of TABLE(a STRING, *): any number of further columns
varSizeParam
    : any=anyType
    ;

parameterColumnNameTypeList
    : parameterColumnNameType (COMMA parameterColumnNameType)*
    ;

parameterColumnNameType
    : colName=identifier t=anyType (KW_COMMENT comment=stringLiteral)?
    ;

functionParameters
    : param+=parameterDefinition (COMMA param+=parameterDefinition)*
    ;

parameterDefinition
    : var=variableName decl=parameterTypeDeclaration (ASSIGN init=expression)? (KW_COMMENT comment=stringLiteral)?
    ;

anyTypeList
    : anyType (COMMA anyType)*
    ;

anyType
    : KW_ANY
    | STAR
    | t=colType
    ;

colType
    : t=builtinTypeOrUdt
    ;

builtinTypeOrUdt
    : t=type
    | cn=classNameOrArrayDecl
    ;

primitiveTypeOrUdt
    : t=primitiveType
    | cn=classNameOrArrayDecl
    ;

type
    : pt=primitiveType
    | lt=listType
    | mt=mapType
    | st=structType
    | ut=unionType
    ;

primitiveType
    : KW_TINYINT
    | KW_SMALLINT
    | KW_INT
    | KW_BIGINT
    | KW_BOOLEAN
    | KW_FLOAT
    | KW_DOUBLE KW_PRECISION?
    | KW_DATE
    | KW_DATETIME
    | KW_TIMESTAMP
    | KW_STRING
    | KW_BINARY
    | KW_DECIMAL (LPAREN prec=Number (COMMA scale=Number)? RPAREN)?
    | KW_VARCHAR LPAREN length=Number RPAREN
    | KW_CHAR LPAREN length=Number RPAREN
    ;

listType
    : KW_ARRAY LESSTHAN elemType=colType GREATERTHAN
    ;

mapType
    : KW_MAP LESSTHAN left=primitiveTypeOrUdt COMMA right=colType GREATERTHAN
    ;

structType
    : KW_STRUCT LESSTHAN tl=columnNameColonTypeList GREATERTHAN
    ;

unionType
    : KW_UNIONTYPE LESSTHAN colType (COMMA colType)* GREATERTHAN
    ;

columnNameColonTypeList
    : t+=columnNameColonType (COMMA t+=columnNameColonType)*
    ;

columnNameColonType
    : n=identifier COLON t=colType (KW_COMMENT? c=stringLiteral)?
    ;

// ---------------------------------------------------------------------------------------------
// DML
// ---------------------------------------------------------------------------------------------

deleteStatement
    : KW_DELETE KW_FROM tp=tableOrPartition w=whereClause?
    ;

updateStatement
    : KW_UPDATE tp=tableOrPartition KW_SET s=setColumnsClause w=whereClause?
    ;

setColumnsClause
    : columnAssignmentClause (COMMA columnAssignmentClause)*
    ;

columnAssignmentClause
    : tableOrColumn EQUAL expression
    | columnNameListInParentheses EQUAL (expressionsInParenthese | scalarSubQueryExpression)
    ;

columnNameListInParentheses
    : LPAREN columnNameList RPAREN
    ;

mergeStatement
    : KW_MERGE KW_INTO target=mergeTargetTable KW_USING source=mergeSourceTable KW_ON mergeOn=expression
      mergeAction+
    ;

mergeTargetTable
    : t=tableName (KW_AS? alias=identifier)?
    ;

mergeSourceTable
    : js=joinSource
    ;

mergeAction
    : KW_WHEN KW_MATCHED (KW_AND mergeAnd=expression)? KW_THEN
      (KW_UPDATE KW_SET s=mergeSetColumnsClause | KW_DELETE)
    | KW_WHEN KW_NOT KW_MATCHED (KW_AND mergeAnd=expression)? KW_THEN KW_INSERT values=mergeValuesCaluse
    ;

mergeSetColumnsClause
    : mergeColumnAssignmentClause (COMMA mergeColumnAssignmentClause)*
    ;

mergeColumnAssignmentClause
    : (tableAndColumnRef | tableOrColumnRef) EQUAL expression
    ;

mergeValuesCaluse
    : KW_VALUES LPAREN cols+=mathExpression (COMMA cols+=mathExpression)* RPAREN
    ;

loadStatement
    : KW_LOAD (KW_OVERWRITE | KW_INTO) KW_TABLE tableOrPartition KW_FROM dd=dataFormatDesc
      (KW_PROPERTIES p=tableProperties)?
    | KW_UNLOAD KW_FROM (LPAREN q=selectQueryExpression RPAREN | t=tableOrPartition) KW_INTO dd=dataFormatDesc
      (KW_PROPERTIES p=tableProperties)?
    ;

exportStatement
    : KW_EXPORT KW_TABLE tab=tableOrPartition (to=KW_TO stringLiteral)?
    ;

importStatement
    : KW_IMPORT (KW_EXTERNAL? KW_TABLE tableOrPartition)? KW_FROM stringLiteral tableLocation?
    ;

readStatement
    : KW_READ tableName (LPAREN columnNameList RPAREN)? partitionSpec? Number?
    ;

undoStatement
    : KW_UNDO KW_TABLE tableName partitionSpec? KW_TO Number
    ;

redoStatement
    : KW_REDO KW_TABLE tableName partitionSpec? KW_TO Number
    ;

purgeStatement
    : KW_PURGE KW_TEMPORARY KW_OUTPUT instanceId?
    | KW_PURGE (KW_TABLE t=tableName | KW_ALL) hours=Number?
    ;

dropTableVairableStatement
    : KW_DROP KW_TABLE? KW_VARIABLES? variableName
    ;

msckRepairTableStatement
    : KW_MSCK KW_REPAIR? KW_TABLE tableName ((KW_ADD | KW_DROP) KW_PARTITIONS)?
    ;

createMachineLearningModelStatment
    : KW_CREATE KW_MODEL model=tableName KW_WITH KW_PROPERTIES LPAREN tablePropertiesList RPAREN
      KW_AS dataSource=queryExpressionWithCTE
    ;

// ---------------------------------------------------------------------------------------------
// DDL
// ---------------------------------------------------------------------------------------------

ddlStatement
    : createTableStatement
    | createViewStatement
    | createMaterializedViewStatement
    | createSqlFunctionStatement
    | createFunctionStatement
    | createSchemaStatement
    | createServerStatement
    | createDatabaseStatement
    | createMacroStatement
    | createIndexStatement
    | dropTableStatement
    | dropViewStatement
    | dropMaterializedViewStatement
    | dropFunctionStatement
    | dropSchemaStatement
    | dropServerStatement
    | dropDatabaseStatement
    | dropMacroStatement
    | dropIndexStatement
    | alterStatement
    | truncateTableStatement
    | descStatement
    | showStatement
    | listStatement
    | switchDatabaseStatement
    | cloneTableStatement
    | tableHistoryStatement
    | setExstore
    | reloadFunctionStatement
    | lockStatement
    | unlockStatement
    | lockDatabase
    | unlockDatabase
    ;

ifExists
    : KW_IF KW_EXISTS
    ;

ifNotExists
    : KW_IF KW_NOT KW_EXISTS
    ;

orReplace
    : KW_OR KW_REPLACE
    ;

restrictOrCascade
    : KW_RESTRICT
    | KW_CASCADE
    ;

createTableStatement
    : KW_CREATE temp=KW_TEMPORARY? ext=KW_EXTERNAL? KW_TABLE ine=ifNotExists? name=tableName
      ( KW_LIKE likeName=tableName lifecycle=tableLifecycle?
      | (LPAREN columns=columnNameTypeConstraintList (COMMA outOfLineConstraints)? RPAREN)?
        comment=tableComment?
        partitions=tablePartition?
        buckets=tableBuckets?
        (KW_INTO shards=Number KW_SHARDS)?
        (KW_HUBLIFECYCLE hubLifeCycle=Number)?
        (KW_CHANGELOGS changeLogs=Number)?
        skewed=tableSkewed?
        dd=dataFormatDesc?
        prop=tablePropertiesPrefixed?
        lifecycle=tableLifecycle?
        (KW_AS dataSource=queryExpressionWithCTE)?
      )
    ;

tableSkewed
    : KW_SKEWED KW_BY LPAREN columnNameList RPAREN KW_ON expressionsInParenthese (KW_STORED KW_AS KW_DIRECTORIES)?
    ;

columnNameTypeConstraintList
    : columnNameTypeConstraint (COMMA columnNameTypeConstraint)*
    ;

columnNameTypeConstraint
    : colName=identifier t=colType n+=constraints* (KW_COMMENT comment=stringLiteral)?
    ;

constraints
    : d=defaultValue
    | n=nullableSpec
    | p=primaryKey
    ;

defaultValue
    : KW_DEFAULT constant
    ;

nullableSpec
    : not=KW_NOT? KW_NULL
    ;

primaryKey
    : KW_PRIMARY KW_KEY
    ;

outOfLineConstraints
    : (KW_CONSTRAINT n=identifier)? KW_PRIMARY KW_KEY LPAREN c=columnNameList RPAREN
      e=enableSpec? v=validateSpec? r=relySpec?
    ;

enableSpec
    : KW_ENABLE
    | KW_DISABLE
    ;

validateSpec
    : KW_VALIDATE
    | KW_NOVALIDATE
    ;

relySpec
    : KW_RELY
    | KW_NORELY
    ;

tableComment
    : KW_COMMENT comment=stringLiteral
    ;

tablePartition
    : KW_PARTITIONED KW_BY LPAREN partitionColumnNameTypeList RPAREN
    ;

partitionColumnNameTypeList
    : partitionColumnNameType (COMMA partitionColumnNameType)*
    ;

partitionColumnNameType
    : colName=identifier t=colType n=nullableSpec? (KW_COMMENT comment=stringLiteral)?
    ;

tableBuckets
    : range=KW_RANGE? KW_CLUSTERED KW_BY LPAREN bucketCols=clusterColumnNameOrderList RPAREN
      (KW_SORTED KW_BY LPAREN sortCols=columnNameOrderList RPAREN)?
      (KW_INTO num=Number KW_BUCKETS)?
    ;

tableShards
    : (KW_CLUSTERED KW_BY LPAREN columnNameList RPAREN)?
      (KW_SORTED KW_BY LPAREN columnNameOrderList RPAREN)?
      KW_INTO Number KW_SHARDS
    ;

clusterColumnNameOrderList
    : columnNameOrder (COMMA columnNameOrder)*
    ;

columnNameOrderList
    : columnNameOrder (COMMA columnNameOrder)*
    ;

columnNameOrder
    : identifier (KW_ASC | desc=KW_DESC)? (KW_NULLS (first=KW_FIRST | last=KW_LAST))?
    ;

dataFormatDesc
    : (rf=tableRowFormat | ff=tableFileFormat | loc=tableLocation | res=externalTableResource)+
    ;

tableRowFormat
    : rfd=rowFormatDelimited
    | rfs=rowFormatSerde
    ;

rowFormatSerde
    : KW_ROW KW_FORMAT KW_SERDE name=stringLiteral (KW_WITH KW_SERDEPROPERTIES serdeprops=tableProperties)?
    ;

rowFormatDelimited
    : KW_ROW KW_FORMAT KW_DELIMITED
      fd=tableRowFormatFieldIdentifier?
      cd=tableRowFormatCollItemsIdentifier?
      md=tableRowFormatMapKeysIdentifier?
      ld=tableRowFormatLinesIdentifier?
      nul=tableRowNullFormat?
    ;

tableRowFormatFieldIdentifier
    : KW_FIELDS KW_TERMINATED KW_BY fldIdnt=stringLiteral (KW_ESCAPED KW_BY fldEscape=stringLiteral)?
    ;

tableRowFormatCollItemsIdentifier
    : KW_COLLECTION KW_ITEMS KW_TERMINATED KW_BY collIdnt=stringLiteral
    ;

tableRowFormatMapKeysIdentifier
    : KW_MAP KW_KEYS KW_TERMINATED KW_BY mapKeysIdnt=stringLiteral
    ;

tableRowFormatLinesIdentifier
    : KW_LINES KW_TERMINATED KW_BY linesIdnt=stringLiteral
    ;

tableRowNullFormat
    : KW_NULL KW_DEFINED KW_AS nullIdnt=stringLiteral
    ;

tableFileFormat
    : KW_STORED KW_AS KW_INPUTFORMAT inFmt=stringLiteral KW_OUTPUTFORMAT outFmt=stringLiteral
      (KW_INPUTDRIVER inDriver=stringLiteral KW_OUTPUTDRIVER outDriver=stringLiteral)?
    | KW_STORED KW_BY storageHandler=stringLiteral (KW_WITH KW_SERDEPROPERTIES serdeprops=tableProperties)?
    | KW_STORED KW_AS genericSpec=identifier
    ;

tableLocation
    : KW_LOCATION locn=stringLiteral
    ;

externalTableResource
    : KW_USING res=stringLiteral
    ;

tableLifecycle
    : KW_LIFECYCLE Number
    ;

tablePropertiesPrefixed
    : KW_TBLPROPERTIES tableProperties
    ;

tableProperties
    : LPAREN tablePropertiesList RPAREN
    ;

tablePropertiesList
    : keyValueProperty (COMMA keyValueProperty)*
    | keyProperty (COMMA keyProperty)*
    ;

keyValueProperty
    : key=stringLiteral EQUAL value=stringLiteral
    ;

keyProperty
    : key=stringLiteral
    ;

keyPrivProperty
    : key=stringLiteral
    ;

privilegePropertieKeys
    : LPAREN keyPrivProperty (COMMA keyPrivProperty)* RPAREN
    ;

privilegeProperties
    : KW_PRIVILEGEPROPERTIES LPAREN keyValueProperty (COMMA keyValueProperty)* RPAREN
    ;

createViewStatement
    : KW_CREATE orReplace? KW_VIEW ifNotExists? name=tableName
      (LPAREN columnNameCommentList RPAREN)? tableComment? viewPartition? prop=tablePropertiesPrefixed?
      KW_AS query=queryExpressionWithCTE
    | KW_CREATE orReplace? KW_VIEW ifNotExists? name=tableName LPAREN param=functionParameters? RPAREN
      (KW_RETURNS (retvar=variableName retType=typeDeclaration? | retType=typeDeclaration))? tableComment? res=viewResource?
      KW_AS (funBody=compoundStatement | query=queryExpressionWithCTE)
    ;

viewPartition
    : KW_PARTITIONED KW_ON LPAREN columnNameList RPAREN
    ;

viewResource
    : KW_RESOURCES res=resourceList
    ;

createMaterializedViewStatement
    : KW_CREATE KW_MATERIALIZED KW_VIEW ifNotExists? name=tableName rewriteDisabled? tableComment?
      prop=tablePropertiesPrefixed? KW_AS query=queryExpressionWithCTE
    ;

rewriteEnabled
    : KW_ENABLE KW_REWRITE
    ;

rewriteDisabled
    : KW_DISABLE KW_REWRITE
    ;

createSqlFunctionStatement
    : KW_CREATE orReplace? KW_SQL? KW_FUNCTION ifNotExists? name=functionIdentifier
      LPAREN param=functionParameters? RPAREN
      (KW_RETURNS (retvar=variableName retType=typeDeclaration? | retType=typeDeclaration))? tableComment? res=viewResource?
      KW_AS (funBody=compoundStatement | query=queryExpressionWithCTE | exp=expression)
    ;

createFunctionStatement
    : KW_CREATE temp=KW_TEMPORARY? KW_FUNCTION functionIdentifier KW_AS simpleStringLiteral
      (KW_USING (resourceList | codeBlock=userCodeBlock))?
    ;

resourceList
    : resource (COMMA resource)*
    ;

resource
    : resourceType? simpleStringLiteral
    ;

resourceType
    : KW_JAR
    | KW_FILE
    | KW_ARCHIVE
    ;

dropFunctionStatement
    : KW_DROP KW_TEMPORARY? KW_FUNCTION ifExists? functionIdentifier
    ;

reloadFunctionStatement
    : KW_RELOAD KW_FUNCTION KW_FUNCTIONS?
    | KW_RELOAD KW_FUNCTIONS
    ;

createMacroStatement
    : KW_CREATE KW_TEMPORARY KW_MACRO identifier LPAREN columnNameTypeList? RPAREN expression
    ;

dropMacroStatement
    : KW_DROP KW_TEMPORARY KW_MACRO ifExists? identifier
    ;

createIndexStatement
    : KW_CREATE KW_INDEX identifier KW_ON KW_TABLE tableName LPAREN columnNameList RPAREN
      KW_AS stringLiteral (KW_IN KW_TABLE indexTblName)? indexComment?
    ;

indexTblName
    : tableName
    ;

indexComment
    : KW_COMMENT comment=StringLiteral
    ;

dropIndexStatement
    : KW_DROP KW_INDEX ifExists? identifier KW_ON tableName
    ;

createDatabaseStatement
    : KW_CREATE KW_DATABASE ifNotExists? identifier (KW_COMMENT stringLiteral)?
    ;

dropDatabaseStatement
    : KW_DROP KW_DATABASE ifExists? identifier restrictOrCascade?
    ;

lockDatabase
    : KW_LOCK KW_DATABASE identifier identifier
    ;

unlockDatabase
    : KW_UNLOCK KW_DATABASE identifier
    ;

lockStatement
    : KW_LOCK KW_TABLE tableName partitionSpec? identifier
    ;

unlockStatement
    : KW_UNLOCK KW_TABLE tableName partitionSpec?
    ;

createSchemaStatement
    : KW_CREATE KW_SCHEMA ifNotExists? name=identifier (KW_COMMENT stringLiteral)?
    ;

dropSchemaStatement
    : KW_DROP KW_SCHEMA ifExists? identifier restrictOrCascade?
    ;

createServerStatement
    : KW_CREATE orReplace? KW_SERVER ifNotExists? name=identifier
      KW_FOREIGN KW_DATA KW_WRAPPER fdw=identifier (KW_OPTIONS LPAREN optionItems RPAREN)?
    ;

optionItems
    : items+=optionItem (COMMA items+=optionItem)*
    ;

optionItem
    : identifier stringLiteral?
    ;

dropServerStatement
    : KW_DROP KW_SERVER ifExists? name=identifier restrictOrCascade?
    ;

dropTableStatement
    : KW_DROP KW_TABLE ifExists? tableName KW_PURGE? replicationClause?
    ;

replicationClause
    : KW_FOR KW_METADATA? KW_REPLICATION LPAREN StringLiteral RPAREN
    ;

dropViewStatement
    : KW_DROP KW_VIEW ifExists? name=tableName
    ;

dropMaterializedViewStatement
    : KW_DROP KW_MATERIALIZED KW_VIEW ifExists? name=tableName
    ;

truncateTableStatement
    : KW_TRUNCATE KW_TABLE tablePartitionPrefix (KW_COLUMNS LPAREN columnNameList RPAREN)?
    ;

tablePartitionPrefix
    : tableName partitionSpec?
    ;

switchDatabaseStatement
    : KW_USE identifier
    ;

setExstore
    : KW_EXSTORE tableName partitionSpec
    ;

cloneTableStatement
    : KW_CLONE KW_TABLE src=tableName (par+=partitionSpec (COMMA par+=partitionSpec)*)? KW_TO dest=tableName
      (KW_IF KW_EXISTS (o=KW_OVERWRITE | i=KW_IGNORE))?
    ;

tableHistoryStatement
    : KW_SHOW KW_HISTORY KW_FOR KW_TABLES
    | KW_SHOW KW_HISTORY KW_FOR KW_TABLE tableOrTableId
      (partitionSpecOrPartitionId (COMMA partitionSpecOrPartitionId)*)?
    | KW_RESTORE KW_TABLE tableOrTableId (partitionSpecOrPartitionId (COMMA partitionSpecOrPartitionId)*)?
      KW_TO KW_LSN v=stringLiteral (KW_AS as=tableName)?
    ;

tableOrTableId
    : table=tableName
    | LPAREN tablePropertiesList RPAREN
    ;

partitionSpecOrPartitionId
    : partitionSpec
    | KW_PARTITION LPAREN tablePropertiesList RPAREN
    ;

alterStatement
    : KW_ALTER KW_TABLE tableName tableSuffix=alterTableStatementSuffix
    | KW_ALTER KW_VIEW tableName viewSuffix=alterViewStatementSuffix
    | KW_ALTER KW_MATERIALIZED KW_VIEW tableName materializedViewSuffix=alterMaterializedViewStatementSuffix
    | KW_ALTER KW_INDEX idxSuffix=alterIndexStatementSuffix
    | KW_ALTER KW_DATABASE dbSuffix=alterDatabaseStatementSuffix
    | KW_ALTER KW_TENANT? (u=KW_USER | KW_ROLE) uname=user
      (KW_SET p=privilegeProperties | KW_UNSET KW_PRIVILEGEPROPERTIES k=privilegePropertieKeys)
    | KW_ALTER KW_SCHEMA schemaName=tableName schemaSuffix=alterSchemaStatementSuffix
    ;

alterSchemaStatementSuffix
    : alterStatementSuffixRename
    | alterStatementSuffixChangeOwner
    ;

alterIndexStatementSuffix
    : identifier KW_ON tableName partitionSpec? KW_REBUILD
    ;

alterDatabaseStatementSuffix
    : identifier KW_SET (KW_DBPROPERTIES tableProperties | KW_OWNER principalName)
    ;

alterTableStatementSuffix
    : rename=alterStatementSuffixRename
    | addPartition=alterStatementSuffixAddPartitions
    | dropPartition=alterStatementSuffixDropPartitions
    | alterStatementSuffixProperties
    | alterTableEnableHubTable
    | alterStatementSuffixTouch
    | alterTableChangeOwner
    | alterTableMergePartitionSuffix
    | alterStatementSuffixAddConstraint
    | partition=partitionSpec? tblPartition=alterTblPartitionStatementSuffix
    ;

alterTblPartitionStatementSuffix
    : alterStatementSuffixFileFormat
    | alterStatementSuffixRenamePart
    | alterStatementSuffixSerdeProperties
    | alterStatementSuffixMergeFiles
    | alterStatementSuffixPartitionLifecycle
    | properties=alterStatementSuffixPartitionProperties
    | alterStatementSuffixBucketNum
    | alterStatementSuffixClusterbySortby
    | addCol=alterStatementSuffixAddCol
    | renameCol=alterStatementSuffixRenameCol
    | alterStatementSuffixDropCol
    ;

alterStatementSuffixRename
    : KW_RENAME KW_TO identifier
    ;

alterStatementSuffixChangeOwner
    : KW_CHANGEOWNER KW_TO stringLiteral
    ;

alterTableChangeOwner
    : KW_CHANGEOWNER KW_TO stringLiteral
    ;

alterStatementSuffixAddPartitions
    : KW_ADD ifNotExists? elem+=alterStatementSuffixAddPartitionsElement+
    ;

alterStatementSuffixAddPartitionsElement
    : spec=partitionSpec location=partitionLocation?
    ;

partitionLocation
    : KW_LOCATION locn=stringLiteral
    ;

alterStatementSuffixDropPartitions
    : KW_DROP ifExists? elem+=dropPartitionSpec (COMMA elem+=dropPartitionSpec)* purge=KW_PURGE?
    ;

dropPartitionSpec
    : KW_PARTITION LPAREN dropVal+=expression (COMMA dropVal+=expression)* RPAREN
    ;

alterStatementSuffixProperties
    : KW_SET KW_TBLPROPERTIES tableProperties
    | KW_UNSET KW_TBLPROPERTIES ifExists? tableProperties
    | KW_SET tableLifecycle
    | KW_SET tableComment
    | KW_SET KW_CHANGELOGS Number
    | KW_SET KW_HUBLIFECYCLE Number
    ;

alterTableEnableHubTable
    : KW_ENABLE KW_HUBTABLE KW_WITH Number KW_SHARDS KW_HUBLIFECYCLE Number
    ;

alterStatementSuffixTouch
    : KW_TOUCH partitionSpec*
    ;

alterTableMergePartitionSuffix
    : KW_MERGE (c=KW_IF KW_EXISTS)? src+=partitionSpec (COMMA src+=partitionSpec)*
      KW_OVERWRITE dest=partitionSpec p=KW_PURGE?
    ;

alterStatementSuffixAddConstraint
    : KW_ADD oolc=outOfLineConstraints
    | KW_RENAME KW_CONSTRAINT n=identifier KW_TO nn=identifier
    | KW_DROP KW_CONSTRAINT n=identifier
    ;

alterStatementSuffixFileFormat
    : KW_SET KW_FILEFORMAT fileFormat
    ;

fileFormat
    : KW_INPUTFORMAT inFmt=stringLiteral KW_OUTPUTFORMAT outFmt=stringLiteral KW_SERDE serdeCls=stringLiteral
      (KW_INPUTDRIVER inDriver=stringLiteral KW_OUTPUTDRIVER outDriver=stringLiteral)?
    | identifier
    ;

alterStatementSuffixRenamePart
    : KW_RENAME KW_TO partitionSpec
    ;

alterStatementSuffixSerdeProperties
    : KW_SET KW_SERDE stringLiteral (KW_WITH KW_SERDEPROPERTIES tableProperties)?
    | KW_SET KW_SERDEPROPERTIES tableProperties
    ;

alterStatementSuffixMergeFiles
    : KW_MERGE KW_SMALLFILES
    | KW_CONCATENATE
    ;

alterStatementSuffixPartitionLifecycle
    : (KW_ENABLE | KW_DISABLE) KW_LIFECYCLE
    ;

alterStatementSuffixPartitionProperties
    : KW_SET KW_PARTITIONPROPERTIES tableProperties
    ;

alterStatementSuffixBucketNum
    : KW_INTO num=Number KW_SHARDS (KW_HUBLIFECYCLE hubLifeCycle=Number)?
    ;

alterStatementSuffixClusterbySortby
    : KW_NOT notClustered=KW_CLUSTERED
    | KW_NOT notSorted=KW_SORTED
    | buckets=tableBuckets
    | shards=tableShards
    ;

alterStatementSuffixAddCol
    : (KW_ADD | KW_REPLACE) (KW_COLUMNS | KW_COLUMN) ifNotExists?
      LPAREN cols=columnNameTypeConstraintWithPosList RPAREN restrictOrCascade?
    ;

alterStatementSuffixRenameCol
    : KW_CHANGE KW_COLUMN? oldName=multipartIdentifier
      ( KW_RENAME KW_TO newName=identifier
      | KW_COMMENT stringLiteral
      | n+=constraints+
      | columnNameTypeConstraintWithPos
      ) restrictOrCascade?
    ;

alterStatementSuffixDropCol
    : KW_DROP (KW_COLUMNS | KW_COLUMN) part+=multipartIdentifier (COMMA part+=multipartIdentifier)*
    ;

alterStatementChangeColPosition
    : KW_FIRST
    | KW_AFTER identifier
    ;

columnNameTypeConstraintWithPosList
    : columnNameTypeConstraintWithPos (COMMA columnNameTypeConstraintWithPos)*
    ;

columnNameTypeConstraintWithPos
    : colName=multipartIdentifier t=colType n+=constraints* (KW_COMMENT comment=stringLiteral)?
      alterStatementChangeColPosition?
    ;

multipartIdentifier
    : parts+=identifier (DOT parts+=identifier)*
    ;

alterViewStatementSuffix
    : alterViewSuffixProperties
    | alterStatementSuffixRename
    | alterViewChangeOwner
    | alterViewColumnCommentSuffix
    | alterStatementSuffixAddPartitions
    | alterStatementSuffixDropPartitions
    ;

alterViewSuffixProperties
    : KW_SET KW_TBLPROPERTIES prop=tableProperties
    | KW_UNSET KW_TBLPROPERTIES ifExists? tableProperties
    ;

alterViewChangeOwner
    : KW_CHANGEOWNER KW_TO stringLiteral
    ;

alterViewColumnCommentSuffix
    : KW_CHANGE KW_COLUMN col=identifier KW_COMMENT cmt=stringLiteral
    ;

alterMaterializedViewStatementSuffix
    : alterMaterializedViewSuffixRewrite
    | alterMaterializedViewSuffixRebuild
    ;

alterMaterializedViewSuffixRewrite
    : rewriteEnabled
    | rewriteDisabled
    ;

alterMaterializedViewSuffixRebuild
    : KW_REBUILD
    ;

descStatement
    : (KW_DESCRIBE | KW_DESC) KW_CHANGELOGS KW_FOR? KW_TABLE? tableName partitionSpec? Number?
    | (KW_DESCRIBE | KW_DESC) KW_EXTENDED? variableName
    | (KW_DESCRIBE | KW_DESC) KW_PACKAGE KW_ITEMS obj=privilegeObject (KW_FROM proj=projectName)?
    | (KW_DESCRIBE | KW_DESC) KW_PACKAGE (proj=projectName DOT)? pkgName=packageName privilegeProperties?
    | (KW_DESCRIBE | KW_DESC) KW_TENANT? KW_ROLE roleName
    | (KW_DESCRIBE | KW_DESC) KW_SERVER KW_EXTENDED? identifier
    | (KW_DESCRIBE | KW_DESC) (KW_DATABASE | KW_SCHEMA | KW_FUNCTION) KW_EXTENDED? identifier
    | (KW_DESCRIBE | KW_DESC) (KW_FORMATTED | KW_EXTENDED | KW_PRETTY)? partTypeExpr
    ;

partTypeExpr
    : tabTypeExpr partitionSpec?
    ;

// table, project.table, then an optional column with $elem$/$key$/$value$ selectors
tabTypeExpr
    : allIdentifiers (DOT allIdentifiers)*
      (identifier (DOT (KW_ELEM_TYPE | KW_KEY_TYPE | KW_VALUE_TYPE))*)?
    ;

showStatement
    : KW_SHOW (KW_DATABASES | KW_SCHEMAS) (KW_LIKE showStmtIdentifier)?
    | KW_SHOW KW_TABLES ((KW_FROM | KW_IN) db_name=identifier)? (KW_LIKE? showStmtIdentifier)?
    | KW_SHOW KW_TABLE KW_EXTENDED ((KW_FROM | KW_IN) db_name=identifier)? KW_LIKE showStmtIdentifier partitionSpec?
    | KW_SHOW KW_VARIABLES (KW_LIKE? showStmtIdentifier)?
    | KW_SHOW KW_FUNCTIONS (KW_LIKE showStmtIdentifier)?
    | KW_SHOW KW_PARTITIONS tabName=tableName partitionSpec?
    | KW_SHOW KW_P (KW_FROM bareDate (KW_TO bareDate)?)? Number?
    | KW_SHOW KW_JOB stringLiteral (KW_FROM bareDate (KW_TO bareDate)?)?
    | KW_SHOW KW_FLAGS
    | KW_SHOW KW_CHANGELOGS KW_FOR? KW_TABLE? tableName partitionSpec? Number?
    | KW_SHOW KW_RECYCLEBIN ((KW_FROM | KW_IN) db_name=identifier)?
    | KW_SHOW KW_CREATE KW_TABLE tabName=tableName
    | KW_SHOW KW_SERVERS
    | KW_SHOW KW_COLUMNS (KW_FROM | KW_IN) tableName
    | KW_SHOW KW_TBLPROPERTIES tableName
    | KW_SHOW KW_LOCKS
    ;

showStmtIdentifier
    : identifier
    | simpleStringLiteral
    ;

listStatement
    : KW_LIST KW_ACCOUNTPROVIDERS
    | KW_LIST KW_TEMPORARY KW_OUTPUT
    | KW_LIST (KW_PROJECTS | KW_FUNCTIONS | KW_JOBS | KW_RESOURCES)
    ;

// ---------------------------------------------------------------------------------------------
// Statistics
// ---------------------------------------------------------------------------------------------

statisticStatement
    : addRemoveStatisticStatement
    | showStatisticStatement
    | showStatisticListStatement
    | analyzeStatement
    | countTableStatement
    ;

addRemoveStatisticStatement
    : (KW_ADD | KW_REMOVE) KW_STATISTIC tab=tableName info=statisticInfo
    ;

statisticInfo
    : sName=Identifier (LPAREN identifier (COMMA identifier)* RPAREN)? expression?
    ;

showStatisticStatement
    : KW_SHOW KW_STATISTIC tableName partitionSpec? (KW_COLUMNS (LPAREN columnNameList RPAREN)?)?
    ;

showStatisticListStatement
    : KW_SHOW KW_STATISTIC_LIST tableName?
    ;

countTableStatement
    : KW_COUNT tableName partitionSpec?
    ;

analyzeStatement
    : KW_ANALYZE KW_TABLE parttype=tableOrPartition
      ( KW_COMPUTE KW_STATISTICS (KW_NOSCAN | KW_PARTIALSCAN | forColumns=forColumnsStatement)?
      | del=KW_DELETE KW_STATISTICS forColumns=forColumnsStatement?
      )
    ;

forColumnsStatement
    : KW_FOR KW_COLUMNS (LPAREN cols+=columnNameOrList (COMMA cols+=columnNameOrList)* RPAREN)?
    ;

columnNameOrList
    : columnName
    | LPAREN columnNameList RPAREN
    ;

// ---------------------------------------------------------------------------------------------
// Resources and instances
// ---------------------------------------------------------------------------------------------

resourceManagement
    : addResource
    | dropResource
    | getResource
    | dropOfflineModel
    ;

addResource
    : KW_ADD (KW_FILE | KW_JAR | KW_ARCHIVE | KW_PY | KW_VOLUMEFILE | KW_VOLUMEARCHIVE) filePath
      (KW_AS identifier)? (KW_COMMENT stringLiteral)? options?
    | KW_ADD KW_TABLE tableName partitionSpec? (KW_AS identifier)? (KW_COMMENT stringLiteral)? options?
    ;

// written without a space before ':', or the tool reads 'options' as its options block
options: MINUS identifier
    ;

filePath
    : stringLiteral
    | (DIVIDE | DOT | COLON | identifier | Number)+
    ;

dropResource
    : KW_DROP KW_RESOURCE resourceId
    ;

getResource
    : KW_GET KW_RESOURCE (identifier COLON)? resourceId filePath
    ;

resourceId
    : (identifier | Number) (DOT (identifier | Number))*
    ;

dropOfflineModel
    : KW_DROP KW_OFFLINEMODEL ifExists? identifier
    ;

instanceManagement
    : instanceStatus
    | killInstance
    ;

instanceStatus
    : KW_STATUS instanceId
    ;

killInstance
    : KW_KILL instanceId
    ;

instanceId
    : (identifier | Number)+
    ;

// ---------------------------------------------------------------------------------------------
// Authorization
// ---------------------------------------------------------------------------------------------

authorizationStatement
    : addUserStatement
    | addGroupStatement
    | removeUserStatement
    | removeGroupStatement
    | addAccountProvider
    | removeAccountProvider
    | listUsers
    | listGroups
    | whoami
    | showAcl
    | listRoles
    | removeTrustedProject
    | addTrustedProject
    | listTrustedProjects
    | createRoleStatement
    | dropRoleStatement
    | addRoleToProject
    | removeRoleFromProject
    | grantLabel
    | revokeLabel
    | grantPrivileges
    | revokePrivileges
    | purgePrivileges
    | grantSuperPrivilege
    | revokeSuperPrivilege
    | showGrants
    | showRoleGrants
    | showRolePrincipals
    | showRoles
    | showCurrentRole
    | setRole
    | grantRole
    | revokeRole
    | putPolicy
    | getPolicy
    | clearExpiredGrants
    | showLabel
    | showSecurityConfiguration
    | showPackages
    | showItems
    | createPackage
    | deletePackage
    | installPackage
    | uninstallPackage
    | addToPackage
    | removeFromPackage
    | allowPackage
    | disallowPackage
    ;

addUserStatement
    : KW_ADD KW_TENANT? KW_USER name=user comment=userRoleComments?
    ;

addGroupStatement
    : KW_ADD KW_TENANT? KW_GROUP name=principalIdentifier comment=userRoleComments?
    ;

userRoleComments
    : (KW_COMMENT | options) stringLiteral
    ;

removeUserStatement
    : KW_REMOVE KW_TENANT? KW_USER user
    ;

removeGroupStatement
    : KW_REMOVE KW_TENANT? KW_GROUP principalIdentifier
    ;

addAccountProvider
    : KW_ADD KW_ACCOUNTPROVIDER accountProvider
    ;

removeAccountProvider
    : KW_REMOVE KW_ACCOUNTPROVIDER accountProvider
    ;

accountProvider
    : identifier
    ;

listUsers
    : KW_LIST KW_TENANT? KW_USERS
    ;

listGroups
    : KW_LIST KW_TENANT? KW_GROUPS (KW_FOR KW_USER? user)?
    ;

whoami
    : KW_WHOAMI
    ;

listTrustedProjects
    : KW_LIST KW_TRUSTEDPROJECTS
    ;

addTrustedProject
    : KW_ADD KW_TRUSTEDPROJECT projectName
    ;

removeTrustedProject
    : KW_REMOVE KW_TRUSTEDPROJECT projectName
    ;

projectName
    : identifier
    ;

listRoles
    : KW_LIST KW_TENANT? KW_ROLES
    ;

createRoleStatement
    : KW_CREATE KW_TENANT? KW_ROLE role=roleName comment=userRoleComments? (KW_WITH? props=privilegeProperties)?
    ;

dropRoleStatement
    : KW_DROP KW_TENANT? KW_ROLE roleName
    ;

addRoleToProject
    : KW_ADD KW_TENANT? KW_ROLE roleName (KW_TO KW_PROJECT projectName)?
    ;

removeRoleFromProject
    : KW_REMOVE KW_TENANT? KW_ROLE roleName (KW_FROM KW_PROJECT projectName)?
    ;

grantPrivileges
    : KW_GRANT privilege (COMMA privilege)* KW_ON privilegeObject KW_TO principalSpecification
      privilegeProperties? withGrantOption?
    ;

revokePrivileges
    : KW_REVOKE grantOptionFor? privilege (COMMA privilege)* KW_ON privilegeObject KW_FROM principalSpecification
      privilegeProperties?
    ;

purgePrivileges
    : KW_PURGE KW_PRIVILEGES KW_FROM principalSpecification
    ;

grantSuperPrivilege
    : KW_GRANT KW_SUPER privilege (COMMA privilege)* KW_TO principalName
    ;

revokeSuperPrivilege
    : KW_REVOKE KW_SUPER privilege (COMMA privilege)* KW_FROM principalName
    ;

grantRole
    : KW_GRANT KW_TENANT? KW_ROLE? roleName (COMMA roleName)* KW_TO principalSpecification withAdminOption?
    ;

revokeRole
    : KW_REVOKE KW_TENANT? adminOptionFor? KW_ROLE? roleName (COMMA roleName)* KW_FROM principalSpecification
    ;

withGrantOption
    : KW_WITH KW_GRANT KW_OPTION
    ;

grantOptionFor
    : KW_GRANT KW_OPTION KW_FOR
    ;

withAdminOption
    : KW_WITH KW_ADMIN KW_OPTION
    ;

adminOptionFor
    : KW_ADMIN KW_OPTION KW_FOR
    ;

privilege
    : privilegeType (LPAREN columnNameList RPAREN)?
    ;

privilegeType
    : identifier
    | KW_ALL
    | KW_SELECT
    | KW_ALTER
    | KW_DROP
    | KW_CREATE
    | KW_INSERT
    | KW_DELETE
    | KW_UPDATE
    ;

privilegeObject
    : privilegeObjectType? tableName (LPAREN cols=columnNameList RPAREN)? partitionSpec?
    | privilegeObjectType privilegeObjectName (LPAREN cols=columnNameList RPAREN)? parts=partitionSpec?
    ;

privilegeObjectType
    : KW_TABLE
    | KW_GROUP
    | KW_FUNCTION
    | KW_PACKAGE
    | identifier
    ;

// Names with @, $, # or - are still read but draw a warning.
privilegeObjectName
    : (identifier | AT | DOLLAR | SHARP | MINUS | Number | Variable)+
    ;

principalSpecification
    : principalName (COMMA principalName)*
    ;

principalName
    : KW_TENANT? t=KW_USER user
    | KW_TENANT? t=KW_GROUP principalIdentifier
    | KW_TENANT? t=KW_ROLE identifier
    | user
    ;

principalIdentifier
    : id=identifier
    ;

// account names such as EXT$name@example.com or EXT$account:sub
user
    : (identifier | DOLLAR | AT | Variable | DOT | COLON | Number | DIVIDE)+
    ;

roleName
    : identifier
    ;

showGrants
    : KW_SHOW KW_TENANT? KW_GRANTS (KW_FOR? principalName)?
      (KW_ON (privilegeObject | KW_TYPE privilegeObjectType))? privilegeProperties?
    ;

showRoleGrants
    : KW_SHOW KW_ROLE KW_GRANT principalName
    ;

showRoles
    : KW_SHOW KW_ROLES
    ;

showRolePrincipals
    : KW_SHOW KW_PRINCIPALS KW_TENANT? KW_ROLE? roleName
    ;

showCurrentRole
    : KW_SHOW KW_CURRENT KW_ROLES
    ;

setRole
    : KW_SET KW_ROLE (KW_ALL | KW_NONE | identifier)
    ;

showAcl
    : KW_SHOW KW_ACL KW_FOR privilegeObjectName (KW_ON KW_TYPE privilegeObjectType)?
    ;

putPolicy
    : KW_PUT KW_POLICY filePath (KW_ON KW_TENANT? KW_ROLE roleName)?
    ;

getPolicy
    : KW_GET KW_POLICY (KW_ON KW_TENANT? KW_ROLE roleName)?
    ;

clearExpiredGrants
    : KW_CLEAR KW_EXPIRED KW_GRANTS
    ;

grantLabel
    : KW_GRANT KW_LABEL label KW_ON KW_TABLE tabName=identifier (LPAREN columnNameList RPAREN)?
      KW_TO p=principalName (KW_WITH KW_EXP Number)? props=privilegeProperties?
    ;

revokeLabel
    : KW_REVOKE KW_LABEL KW_ON KW_TABLE tabName=identifier (LPAREN columnNameList RPAREN)?
      KW_FROM p=principalName props=privilegeProperties?
    ;

showLabel
    : KW_SHOW KW_LABEL label? KW_GRANTS
      (KW_ON KW_TABLE tabName=identifier | forTable=KW_FOR KW_TABLE tabName=identifier)?
      (KW_FOR p=principalName)? props=privilegeProperties?
    ;

showSecurityConfiguration
    : KW_SHOW KW_SECURITYCONFIGURATION
    ;

showPackages
    : KW_SHOW KW_PACKAGES (KW_WITH privilegeObject)? privilegeProperties?
    ;

showItems
    : KW_SHOW KW_PACKAGE KW_ITEMS (KW_FROM prj=projectName)? (KW_ON KW_TYPE privilegeObjectType)? privilegeProperties?
    | KW_SHOW KW_PACKAGE pkg=packageName privilegeProperties?
    ;

createPackage
    : KW_CREATE KW_PACKAGE packageName
    ;

deletePackage
    : KW_DELETE KW_PACKAGE packageName
    ;

installPackage
    : KW_INSTALL KW_PACKAGE pkg=packageNameWithProject privilegeProperties?
    ;

uninstallPackage
    : KW_UNINSTALL KW_PACKAGE pkg=packageNameWithProject privilegeProperties?
    ;

addToPackage
    : KW_ADD privilegeObject KW_TO KW_PACKAGE packageName
      (KW_WITH KW_PRIVILEGES privilege (COMMA privilege)*)? props=privilegeProperties?
    ;

removeFromPackage
    : KW_REMOVE privilegeObject KW_FROM KW_PACKAGE packageName
    ;

allowPackage
    : KW_ALLOW KW_PROJECT (pj=projectName | st=STAR) KW_TO KW_INSTALL KW_PACKAGE packageName
      (KW_WITH privilege (COMMA privilege)*)? (KW_USING KW_LABEL label)? (KW_EXP Number)?
    ;

disallowPackage
    : KW_DISALLOW KW_PROJECT (projectName | st=STAR) KW_TO KW_INSTALL KW_PACKAGE packageName
    ;

packageName
    : identifier
    ;

packageNameWithProject
    : (proj=identifier DOT)? name=identifier
    ;

// Condition strings of privilege properties: key op value [AND ...]
policyCondition
    : rhs=policyConditionOp
    | lhs=policyCondition and=KW_AND rhs=policyConditionOp
    ;

policyConditionOp
    : key=policyKey
      ( eq=EQUAL | ne=NOTEQUAL | lt=LESSTHAN | le=LESSTHANOREQUALTO | gt=GREATERTHAN | ge=GREATERTHANOREQUALTO
      | not=KW_NOT? like=KW_LIKE
      ) val+=policyValue
    | key=policyKey not=KW_NOT? in=KW_IN LPAREN val+=policyValue (COMMA val+=policyValue)* RPAREN
    | op=identifier LPAREN key=policyKey (COMMA val+=policyValue)* RPAREN
    ;

// acs:SourceIp, or lower(acs:UserAgent)
policyKey
    : lower=identifier LPAREN (prefix=identifier COLON)? key=identifier RPAREN
    | (prefix=identifier COLON)? key=identifier
    ;

policyValue
    : str=stringLiteral
    | (identifier | Number | MINUS | DOT | COLON)+
    ;

// ---------------------------------------------------------------------------------------------
// Names
// ---------------------------------------------------------------------------------------------

tableName
    : db=identifier DOT sch=identifier DOT tab=identifier
    | db=identifier DOT tab=identifier
    | tab=identifier
    ;

partitionSpec
    : KW_PARTITION LPAREN partitionVal (COMMA partitionVal)* RPAREN
    ;

partitionVal
    : identifier (EQUAL (constant | variableRef))?
    ;

columnName
    : identifier
    ;

columnNameList
    : columnName (COMMA columnName)*
    ;

columnNameType
    : colName=identifier t=colType (KW_COMMENT comment=stringLiteral)?
    ;

columnNameTypeList
    : columnNameType (COMMA columnNameType)*
    ;

columnNameComment
    : colName=identifier (KW_COMMENT comment=stringLiteral)?
    ;

columnNameCommentList
    : columnNameComment (COMMA columnNameComment)*
    ;

identifier
    : Identifier
    | nonReserved
    | sql11ReservedKeywordsUsedAsIdentifier
    ;

identifierWithoutSql11
    : Identifier
    | nonReserved
    ;

allIdentifiers
    : identifier
    ;

availableSql11KeywordsForOdpsTableAlias
    : sql11ReservedKeywordsUsedAsIdentifier
    ;

sql11ReservedKeywordsUsedAsFunctionName
    : KW_IF
    ;

// @@GENERATED@@ (keyword lists; regenerate when keywords change)

// Keywords that may also be used as names.
nonReserved
    : KW_ACCOUNTPROVIDER
    | KW_ACCOUNTPROVIDERS
    | KW_ACL
    | KW_ADD
    | KW_ADMIN
    | KW_AFTER
    | KW_ALLOW
    | KW_ANALYZE
    | KW_ANY
    | KW_ARCHIVE
    | KW_ASC
    | KW_AUTHORIZATION
    | KW_BEGIN
    | KW_BUCKET
    | KW_BUCKETS
    | KW_CACHE
    | KW_CACHEPROPERTIES
    | KW_CALL
    | KW_CASCADE
    | KW_CHANGE
    | KW_CHANGELOGS
    | KW_CHANGEOWNER
    | KW_CLEAR
    | KW_CLONE
    | KW_CLUSTERED
    | KW_COLLECTION
    | KW_COLUMN
    | KW_COLUMNS
    | KW_COMMENT
    | KW_COMPUTE
    | KW_CONCATENATE
    | KW_CONSTRAINT
    | KW_COUNT
    | KW_CURRENT
    | KW_DATA
    | KW_DATABASE
    | KW_DATABASES
    | KW_DAY
    | KW_DAYS
    | KW_DBPROPERTIES
    | KW_DEFAULT
    | KW_DEFINED
    | KW_DELETE
    | KW_DELIMITED
    | KW_DEPENDENCY
    | KW_DESC
    | KW_DESCRIBE
    | KW_DIRECTORIES
    | KW_DIRECTORY
    | KW_DISABLE
    | KW_DISALLOW
    | KW_DYNAMICFILTER
    | KW_ENABLE
    | KW_ESCAPED
    | KW_EXCEPTION
    | KW_EXCLUDE
    | KW_EXP
    | KW_EXPIRED
    | KW_EXPLAIN
    | KW_EXPORT
    | KW_EXSTORE
    | KW_EXTENDED
    | KW_EXTERNAL
    | KW_FIELDS
    | KW_FILE
    | KW_FILEFORMAT
    | KW_FILTER
    | KW_FIRST
    | KW_FLAGS
    | KW_FOLLOWING
    | KW_FOR
    | KW_FOREIGN
    | KW_FORMAT
    | KW_FORMATTED
    | KW_FUNCTIONS
    | KW_GET
    | KW_GRANT
    | KW_GRANTS
    | KW_GROUPS
    | KW_HISTORY
    | KW_HOUR
    | KW_HOURS
    | KW_HUBLIFECYCLE
    | KW_HUBTABLE
    | KW_IGNORE
    | KW_IMPORT
    | KW_INDEX
    | KW_INPUTDRIVER
    | KW_INPUTFORMAT
    | KW_INSTALL
    | KW_ITEMS
    | KW_JAR
    | KW_JOB
    | KW_JOBS
    | KW_KEY
    | KW_KEYS
    | KW_KILL
    | KW_LABEL
    | KW_LAST
    | KW_LIFECYCLE
    | KW_LINES
    | KW_LIST
    | KW_LOAD
    | KW_LOCAL
    | KW_LOCATION
    | KW_LOCK
    | KW_LOCKS
    | KW_LOGICAL
    | KW_LOOP
    | KW_LSN
    | KW_MACRO
    | KW_MAPJOIN
    | KW_MATCHED
    | KW_MATERIALIZED
    | KW_MERGE
    | KW_METADATA
    | KW_MINUTE
    | KW_MINUTES
    | KW_MODEL
    | KW_MONTH
    | KW_MONTHS
    | KW_MSCK
    | KW_NO
    | KW_NONE
    | KW_NORELY
    | KW_NOSCAN
    | KW_NOVALIDATE
    | KW_NULLS
    | KW_OF
    | KW_OFFLINEMODEL
    | KW_OFFSET
    | KW_OPTION
    | KW_OPTIONS
    | KW_OTHERS
    | KW_OUT
    | KW_OUTPUT
    | KW_OUTPUTDRIVER
    | KW_OUTPUTFORMAT
    | KW_OVERWRITE
    | KW_OWNER
    | KW_P
    | KW_PACKAGE
    | KW_PACKAGES
    | KW_PARTIALSCAN
    | KW_PARTITIONED
    | KW_PARTITIONPROPERTIES
    | KW_PARTITIONS
    | KW_PERCENT
    | KW_POLICY
    | KW_PRECEDING
    | KW_PRECISION
    | KW_PRESERVE
    | KW_PRETTY
    | KW_PRIMARY
    | KW_PRINCIPALS
    | KW_PRIVILEGEPROPERTIES
    | KW_PRIVILEGES
    | KW_PROJECT
    | KW_PROJECTPROTECTION
    | KW_PROJECTS
    | KW_PROPERTIES
    | KW_PURGE
    | KW_PUT
    | KW_PY
    | KW_QUARTER
    | KW_RANGE
    | KW_READ
    | KW_REBUILD
    | KW_RECORDREADER
    | KW_RECORDWRITER
    | KW_RECYCLEBIN
    | KW_REDO
    | KW_REDUCE
    | KW_RELOAD
    | KW_RELY
    | KW_REMOVE
    | KW_RENAME
    | KW_REPAIR
    | KW_REPLACE
    | KW_REPLICATION
    | KW_RESOURCE
    | KW_RESOURCES
    | KW_RESTORE
    | KW_RESTRICT
    | KW_RETURNS
    | KW_REVOKE
    | KW_REWRITE
    | KW_ROLE
    | KW_ROLES
    | KW_ROW
    | KW_ROWS
    | KW_SCHEMA
    | KW_SCHEMAS
    | KW_SECOND
    | KW_SECONDS
    | KW_SECURITYCONFIGURATION
    | KW_SELECTIVITY
    | KW_SERDE
    | KW_SERDEPROPERTIES
    | KW_SERVER
    | KW_SERVERS
    | KW_SETPROJECT
    | KW_SETS
    | KW_SHARDS
    | KW_SHOW
    | KW_SKEWED
    | KW_SKEWJOIN
    | KW_SMALLFILES
    | KW_SORTED
    | KW_SQL
    | KW_STATISTIC
    | KW_STATISTICS
    | KW_STATISTIC_LIST
    | KW_STATUS
    | KW_STORED
    | KW_SUBSTR
    | KW_SUBSTRING
    | KW_SUPER
    | KW_TABLES
    | KW_TABLESAMPLE
    | KW_TBLPROPERTIES
    | KW_TEMPORARY
    | KW_TENANT
    | KW_TERMINATED
    | KW_TIES
    | KW_TO
    | KW_TOUCH
    | KW_TRANSFORM
    | KW_TRUNCATE
    | KW_TRUSTEDPROJECT
    | KW_TRUSTEDPROJECTS
    | KW_TYPE
    | KW_UDFPROPERTIES
    | KW_UNBOUNDED
    | KW_UNDO
    | KW_UNINSTALL
    | KW_UNLOAD
    | KW_UNLOCK
    | KW_UNSET
    | KW_UPDATE
    | KW_USE
    | KW_USERS
    | KW_VALIDATE
    | KW_VARIABLES
    | KW_VIEW
    | KW_VOLUMEARCHIVE
    | KW_VOLUMEFILE
    | KW_WEEK
    | KW_WHOAMI
    | KW_WITHIN
    | KW_WRAPPER
    | KW_YEAR
    | KW_YEARS
    | KW_ZORDER
    ;

// Type and other SQL reserved words that this dialect still accepts as names.
sql11ReservedKeywordsUsedAsIdentifier
    : KW_ARRAY
    | KW_BIGINT
    | KW_BINARY
    | KW_BOOLEAN
    | KW_CHAR
    | KW_CUBE
    | KW_CURRENT_DATE
    | KW_CURRENT_TIMESTAMP
    | KW_DATE
    | KW_DATETIME
    | KW_DECIMAL
    | KW_DOUBLE
    | KW_FLOAT
    | KW_GROUPING
    | KW_INT
    | KW_INTERVAL
    | KW_MAP
    | KW_ROLLUP
    | KW_SMALLINT
    | KW_STRING
    | KW_STRUCT
    | KW_TIMESTAMP
    | KW_TINYINT
    | KW_UNIONTYPE
    | KW_USER
    | KW_VARCHAR
    ;
